// Stand-in for AppCompatActivity (shrunk name b.a.c.e).
package b.a.c;

import b.l.a.i_2;

public class e_2 extends b.l.a.e_2 {
    public i_2 getSupportFragmentManager() {
        return u();
    }
}
