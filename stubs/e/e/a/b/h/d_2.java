// Stand-in for the maps library's OnMapReadyCallback (shrunk name e.e.a.b.h.d).
package e.e.a.b.h;

public interface d_2 {
    void a(b_2 googleMap);
}
