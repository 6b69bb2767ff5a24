// Stand-in for the services library's queued API call (shrunk name e.e.a.b.c.m.l.u): the call,
// the sign-out count it was sent at, and the client it is for.
package e.e.a.b.c.m.l;

import e.e.a.b.c.m.c_2;

public class u {
    public final d0<?> call;
    public final int signOutCount;
    public final c_2 client;

    public u(d0<?> call, int signOutCount, c_2 client) {
        this.call = call;
        this.signOutCount = signOutCount;
        this.client = client;
    }
}
