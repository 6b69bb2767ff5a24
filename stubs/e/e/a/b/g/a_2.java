// Stand-in for the fused location provider's FusedLocationProviderClient (shrunk name e.e.a.b.g.a).
package e.e.a.b.g;

import android.app.Activity;

import e.e.a.b.c.m.c_2;

public class a_2 extends c_2 {
    public a_2(Activity activity) {
        super(activity, b_2.a);
    }
}
