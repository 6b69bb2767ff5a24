// Stand-in for the support library's FragmentManager (shrunk name b.l.a.i): the activity that
// shows its dialog fragments.
package b.l.a;

public class i_2 {
    public final e_2 a;

    public i_2(e_2 activity) {
        this.a = activity;
    }
}
