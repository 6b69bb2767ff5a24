// Stand-in for the tasks library's TaskCompletionSource (shrunk name e.e.a.b.l.i): completes its task a.
package e.e.a.b.l;

public class i_2<TResult> {
    public final e0<TResult> a = new e0<>();

    public void setResult(TResult result) {
        a.complete(result, null);
    }

    public void setException(Exception e) {
        a.complete(null, e);
    }
}
