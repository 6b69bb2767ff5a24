// Stand-in for the Dropbox Chooser's install dialog on the support library (shrunk name e.b.a.a.b):
// tells that Dropbox is needed and offers to install it from the store.
package e.b.a.a;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.c.o;
import b.l.a.i_2;

public class b_2 extends o {

    public void i0(i_2 manager, String tag) {
        show(manager, tag);
    }

    @Override
    public View H(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(inflater.getContext());
        message.setText(a_2.MESSAGE);
        layout.addView(message);
        Button install = new Button(inflater.getContext());
        install.setText(android.R.string.ok);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a_2.STORE_URL)));
                f0(false);
            }
        });
        layout.addView(install);
        return layout;
    }
}
