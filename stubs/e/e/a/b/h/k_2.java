// Stand-in for the maps library's wrapper of a map click listener handed to the map delegate
// (shrunk name e.e.a.b.h.k).
package e.e.a.b.h;

public class k_2 {
    public final b_2.a_2 a;

    public k_2(b_2.a_2 listener) {
        this.a = listener;
    }
}
