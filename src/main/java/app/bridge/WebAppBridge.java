package app.bridge;

import android.content.Context;
import android.webkit.WebView;

/**
 * The page's view controller interface (NativeNinoxViewController).
 */
public class WebAppBridge {
    public Context context;
    public WebView webView;
    public DeviceBridge deviceBridge;

    public WebAppBridge(Context context, WebView webView, DeviceBridge deviceBridge) {
        this.context = context;
        this.webView = webView;
        this.deviceBridge = deviceBridge;
    }

    /** Tells the page that the app goes to the background, so it can save its state. */
    public void prepareForEnterBackground() {
        webView.evaluateJavascript("document.dispatchEvent(new Event('pause'))", null);
    }
}
