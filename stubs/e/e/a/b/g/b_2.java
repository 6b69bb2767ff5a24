// Stand-in for the fused location provider's LocationServices (shrunk name e.e.a.b.g.b): a is
// the location API's client key.
package e.e.a.b.g;

import e.e.a.b.f.e.j_2;

public class b_2 {
    public static final e.e.a.b.c.m.a_2.g_2<j_2> a = new e.e.a.b.c.m.a_2.g_2<>();
}
