/*
 * Connects ActivityScanner's annotated fields and click methods to the views of its layout. The
 * constructor looks up each view by id, casts it to the field's type and stores it on the target.
 * It also wraps the two buttons in listeners that call onBtnDismissClicked and onBtnDoneClicked.
 * unbind undoes all of this once, nulling the fields and removing the listeners.
 */
package de.mibemex.ninox.ui.main.barcodescan;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.mibemex.ninox.R;
import de.mibemex.ninox.customview.AppTextView;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityScanner_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind call is detected.
     */
    public ActivityScanner target;

    /**
     * The two button views are kept so unbind can detach their listeners.
     */
    public View btnDismissView;
    public View btnDoneView;

    public ActivityScanner_ViewBinding(final ActivityScanner target, View source) {
        this.target = target;

        View view;
        // A required lookup fails with the given description when the layout has no view with this
        // id, so a missing view shows up at bind time rather than on first use.
        view = Utils.findRequiredView(source, R.id.scannerview, "field 'scannerview'");
        target.scannerview = Utils.castView(view, R.id.scannerview, "field 'scannerview'", ZXingScannerView.class);
        view = Utils.findRequiredView(source, R.id.btnDismiss, "field 'btnDismiss' and method 'onBtnDismissClicked'");
        target.btnDismiss = Utils.castView(view, R.id.btnDismiss, "field 'btnDismiss'", AppCompatButton.class);
        btnDismissView = view;
        // The debouncing listener drops repeat clicks that arrive before the first one has been
        // handled, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnDismissClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDone, "field 'btnDone' and method 'onBtnDoneClicked'");
        target.btnDone = Utils.castView(view, R.id.btnDone, "field 'btnDone'", AppCompatButton.class);
        btnDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnDoneClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvText, "field 'tvText'");
        target.tvText = Utils.castView(view, R.id.tvText, "field 'tvText'", AppTextView.class);
        view = Utils.findRequiredView(source, R.id.rlButton, "field 'rlButton'");
        target.rlButton = Utils.castView(view, R.id.rlButton, "field 'rlButton'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ActivityScanner target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scannerview = null;
        target.btnDismiss = null;
        target.btnDone = null;
        target.tvText = null;
        target.rlButton = null;

        // Removing the listeners drops the anonymous classes' references to the old target.
        btnDismissView.setOnClickListener(null);
        btnDismissView = null;
        btnDoneView.setOnClickListener(null);
        btnDoneView = null;
    }
}
