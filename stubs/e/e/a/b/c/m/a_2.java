// Stand-in for the services library's Api (shrunk name e.e.a.b.c.m.a); g_2 is its client key.
package e.e.a.b.c.m;

public class a_2 {
    /** Names the client of one API. */
    public static final class g_2<C> {
    }
}
