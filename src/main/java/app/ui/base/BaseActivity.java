/*
 * Base screen that runs a fixed setup order on creation: the optional fullscreen flag, the
 * subclass layout, view binding, an empty title, then setupViews and setupListeners. It keeps the
 * window immersive by reapplying the same system UI flags whenever focus returns and whenever the
 * fullscreen flag clears. View bindings are released on destroy. The loading dialog is static, so
 * one dialog is shared by every instance and any of them can dismiss it.
 */
package app.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import app.dialog.LoadingDialog;

import b.a.c.e_2;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseActivity extends e_2 {
    public static LoadingDialog loadingDialog;
    public Unbinder unbinder;

    public abstract boolean isFullscreen();

    public abstract int getLayoutResId();

    public abstract void setupListeners();

    public abstract void setupViews();

    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A layout id of 0 skips setContentView; binding still runs against the decor view either
        // way.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        this.unbinder = ButterKnife.bind(this, getWindow().getDecorView());
        setTitle("");
        // setupViews runs after binding and before setupListeners, so both can use the bound
        // fields.
        setupViews();
        setupListeners();
        // Re-applies immersive mode whenever the system bars become visible again
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // This reacts only when the fullscreen bit is clear, meaning the status bar is
                // showing again. The reset is posted to run after the current visibility change
                // has been handled.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity.this.getWindow().getDecorView().setSystemUiVisibility(5894);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The same flags are applied again on focus gain; losing focus leaves the flags as
            // they are.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Unbinder unbinder = this.unbinder;
        if (unbinder != null) {
            // This is null only if onCreate did not reach the bind call.
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
