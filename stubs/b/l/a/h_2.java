// Stand-in for the support library's fragment host (shrunk name b.l.a.h): set on a fragment
// while it is attached to its activity.
package b.l.a;

public class h_2 {
    public final e_2 a;

    public h_2(e_2 activity) {
        this.a = activity;
    }
}
