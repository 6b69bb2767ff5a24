// Stand-in for appcompat's AlertDialog (shrunk name b.a.c.d); its Builder a_2 builds and shows a
// real android.app.AlertDialog from the params in field a.
package b.a.c;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;

import androidx.appcompat.app.AlertController;

public class d_2 {
    public static class a_2 {
        public final AlertController.b_2 a;

        public a_2(Context context) {
            this.a = new AlertController.b_2(context);
        }

        public a_2 d(int title) {
            a.title = a.a.getText(title);
            return this;
        }

        public a_2 b(int message) {
            a.message = a.a.getText(message);
            return this;
        }

        public a_2 c(int text, DialogInterface.OnClickListener listener) {
            a.positiveText = a.a.getText(text);
            a.positiveListener = listener;
            return this;
        }

        public AlertDialog e() {
            // Builds a platform android.app.AlertDialog through the platform builder, whereas
            // appcompat's builder produces its own AlertDialog class.
            AlertDialog dialog = new AlertDialog.Builder(a.a)
                    .setTitle(a.title)
                    .setMessage(a.message)
                    .setPositiveButton(a.positiveText, a.positiveListener)
                    .setNegativeButton(a.i, a.j)
                    .setCancelable(a.k)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
