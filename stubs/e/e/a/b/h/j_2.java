// Stand-in for the maps library's wrapper of a camera change listener handed to the map
// delegate (shrunk name e.e.a.b.h.j).
package e.e.a.b.h;

public class j_2 {
    public final b_2.b_3 a;

    public j_2(b_2.b_3 listener) {
        this.a = listener;
    }
}
