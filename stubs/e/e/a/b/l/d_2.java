// Stand-in for the tasks library's OnFailureListener (shrunk name e.e.a.b.l.d).
package e.e.a.b.l;

public interface d_2 {
    void d(Exception e);
}
