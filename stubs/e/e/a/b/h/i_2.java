// Stand-in for the maps library's wrapper of an OnMapReadyCallback handed to the map view
// delegate (shrunk name e.e.a.b.h.i).
package e.e.a.b.h;

public class i_2 {
    public final d_2 a;

    public i_2(d_2 callback) {
        this.a = callback;
    }
}
