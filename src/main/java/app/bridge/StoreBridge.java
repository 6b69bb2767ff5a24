/*
 * Store interface for the WebView: canOrderProduct always reports true, and the other calls return
 * without acting or calling back. The constructor stores the host, which must implement
 * SyncListener.
 */
package app.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.sync.SyncListener;

@SuppressWarnings("unused")
public class StoreBridge {

    public Context context;
    public SyncListener callback;

    public StoreBridge(Context context) {
        this.context = context;
        this.callback = (SyncListener) context;
    }

    @JavascriptInterface
    public void initAppStore() {

    }

    @JavascriptInterface
    public boolean canOrderProduct() {
        return true;
    }

    @JavascriptInterface
    public void onProductsChanged(long callbackId) {

    }

    @JavascriptInterface
    public void pendingPurchases(int callbackId) {

    }

}
