// Stand-in for the maps library's "start" lifecycle step (shrunk name e.e.a.b.d.i).
package e.e.a.b.d;

public class i_2 implements a_2.Step {
    public i_2(a_2 helper) {
    }

    @Override
    public void run(c_2 delegate) {
        delegate.onStart();
    }
}
