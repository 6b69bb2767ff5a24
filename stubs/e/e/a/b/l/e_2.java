// Stand-in for the tasks library's OnSuccessListener (shrunk name e.e.a.b.l.e).
package e.e.a.b.l;

public interface e_2<TResult> {
    void c(TResult result);
}
