/*
 * Shows a camera barcode scanner and hands the decoded text back to the activity that started it.
 * The ZXing view calls handleResult with each decode, which only puts the text into tvText.
 * Pressing Done returns that text under the extra "intent_key_barcode" with RESULT_OK, while
 * Dismiss returns RESULT_CANCELED with no data. The camera runs only between onResume and onPause,
 * and the result handler is set again on each resume.
 */
package de.mibemex.ninox.ui.main.barcodescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.Result;

import de.mibemex.ninox.R;
import de.mibemex.ninox.customview.AppTextView;

import app.ui.base.BaseActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ActivityScanner extends BaseActivity implements ZXingScannerView.ResultHandler {

    @BindView(R.id.scannerview)
    public ZXingScannerView scannerview;

    @BindView(R.id.btnDismiss)
    public AppCompatButton btnDismiss;

    @BindView(R.id.btnDone)
    public AppCompatButton btnDone;

    @BindView(R.id.tvText)
    public AppTextView tvText;

    @BindView(R.id.rlButton)
    public RelativeLayout rlButton;

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activityscan;
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {

    }

    @OnClick(R.id.btnDismiss)
    public void onBtnDismissClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.btnDone)
    public void onBtnDoneClicked() {
        Intent resultIntent = new Intent();
        // Whatever tvText shows is sent, so pressing Done before any decode returns the view's
        // current text instead of a barcode.
        resultIntent.putExtra("intent_key_barcode", tvText.getText().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Fills the bound fields and click methods; onResume dereferences scannerview, so this has
        // to run first.
        ButterKnife.bind(this, getWindow().getDecorView());
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerview.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerview.setResultHandler(this);
        scannerview.startCamera();
    }

    @Override
    public void handleResult(Result result) {
        tvText.setText(result.getText());
    }
}
