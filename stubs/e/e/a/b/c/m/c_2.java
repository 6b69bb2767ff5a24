// Stand-in for the services library's GoogleApi (shrunk name e.e.a.b.c.m.c): a client of one API,
// with its key f and the API manager g that runs its calls.
package e.e.a.b.c.m;

import android.content.Context;

import e.e.a.b.c.m.l.a_2;

public class c_2 {
    public final Context context;
    public final a_2 f;
    public final e.e.a.b.c.m.l.c_2 g;

    public c_2(Context context, e.e.a.b.c.m.a_2.g_2<?> clientKey) {
        this.context = context;
        this.f = new a_2(clientKey);
        this.g = e.e.a.b.c.m.l.c_2.getInstance();
    }
}
