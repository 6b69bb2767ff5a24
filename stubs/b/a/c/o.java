// Stand-in for AppCompatDialogFragment (shrunk name b.a.c.o), with its lifecycle hooks under the
// shrunk names: G create, H create view, T view created, P started, J view destroyed,
// O permission result. show() runs them for real on a plain Dialog; f0() dismisses it.
package b.a.c;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import b.l.a.e_2;
import b.l.a.h_2;
import b.l.a.i_2;

public class o {
    /** Arguments. */
    public Bundle i;
    /** The dialog while shown. */
    public Dialog b0;
    /** Style and theme of the dialog. */
    public int W;
    public int X;
    /** Set once the dialog has been started. */
    public boolean G;
    /** The host while attached. */
    public h_2 u_2;
    public View view;

    public void setArguments(Bundle bundle) {
        this.i = bundle;
    }

    public e_2 g() {
        return u_2 == null ? null : u_2.a;
    }

    public Context j() {
        return g();
    }

    public void G(Bundle bundle) {
    }

    public View H(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return null;
    }

    public void T(View view, Bundle bundle) {
    }

    public void P() {
    }

    public void J() {
    }

    public void O(int requestCode, String[] permissions, int[] grantResults) {
    }

    public View x() {
        return view;
    }

    public void show(i_2 manager, String tag) {
        u_2 = new h_2(manager.a);
        G(null);
        b0 = new Dialog(manager.a, X);
        b0.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (u_2 != null) {
                    J();
                    u_2 = null;
                }
            }
        });
        view = H(LayoutInflater.from(b0.getContext()), null, null);
        if (view != null) {
            b0.setContentView(view);
            T(view, null);
        }
        b0.show();
        P();
    }

    public void f0(boolean allowStateLoss) {
        if (b0 != null) {
            b0.dismiss();
        }
    }
}
