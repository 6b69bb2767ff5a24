package app.ui.layout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardResizer {
    public View contentView;
    public FrameLayout.LayoutParams contentParams;
    public int previousHeight;

    /**
     * Call after setContentView. The first child of android.R.id.content must already exist, and
     * its params must be FrameLayout.LayoutParams.
     */
    public KeyboardResizer(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0); // get the child view

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    /**
     * previousHeight starts at 0, so the first layout pass always resizes. After that it acts only
     * on a changed visible height, so its own requestLayout does not loop.
     */
    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Get the usable screen height
        int heightWithoutKeyboard = r.bottom - r.top;
        if (heightWithoutKeyboard != previousHeight) {// check if the layout has changed (such as screen rotation)
            int screenHeight = Math.min(heightWithoutKeyboard, contentView.getRootView().getHeight()); // screen height, capped at the usable height
            int keyboardHeight = screenHeight - heightWithoutKeyboard; // Calculate the keyboard height
            if (keyboardHeight > (screenHeight/4)) { // use 1/4 as a threshold
                contentParams.height = screenHeight - keyboardHeight; // Keyboard shown
            } else {
                contentParams.height = screenHeight; // keyboard hidden
            }
            contentView.requestLayout(); // request for relayout
            previousHeight = heightWithoutKeyboard;
        }
    }
}
