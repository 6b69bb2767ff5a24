// Stand-in for the services library's ApiKey (shrunk name e.e.a.b.c.m.l.a): which API a call is for.
package e.e.a.b.c.m.l;

public class a_2 {
    public final e.e.a.b.c.m.a_2.g_2<?> clientKey;

    public a_2(e.e.a.b.c.m.a_2.g_2<?> clientKey) {
        this.clientKey = clientKey;
    }
}
