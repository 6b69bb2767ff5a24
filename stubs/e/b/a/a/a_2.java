// Stand-in for the Dropbox Chooser's install dialog on platform fragments (shrunk name e.b.a.a.a):
// tells that Dropbox is needed and offers to install it from the store.
package e.b.a.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class a_2 extends DialogFragment {
    static final String MESSAGE = "Dropbox is not installed. Install it to choose a file from Dropbox.";
    static final String STORE_URL = "market://details?id=com.dropbox.android";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(MESSAGE)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
