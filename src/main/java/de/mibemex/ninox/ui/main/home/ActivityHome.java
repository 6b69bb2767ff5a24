/*
 * Hosts the app's web interface in a WebView loaded from bundled assets and lets the page call
 * native code through a set of JavaScript interfaces. Native requests that need a system screen or
 * prompt, such as permissions, barcode scans, and file picking and saving, store their callback id
 * or callback object in fields. They are answered later in onRequestPermissionsResult or
 * onActivityResult, keyed by fixed request codes. Every answer travels back to the page through
 * callCallback, which turns the arguments into a NativeBridge.callCallback script run on the UI
 * thread. Deep links with the app's custom scheme feed login results into page functions, and the
 * database bridge and two page-load flags are static, so they outlive a single activity instance.
 */
package de.mibemex.ninox.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.barcodescan.ActivityScanner;
import de.mibemex.ninox.ui.main.location.DialogMap;

import vendor.reporting.crash.client.CrashReporter;
import vendor.tracking.client.api.EventTracker;

import app.bridge.ArchiveBridge;
import app.bridge.AnalyticsBridge;
import app.bridge.CalendarBridge;
import app.bridge.ContactsBridge;
import app.bridge.DatabaseBridge;
import app.bridge.SyncDatabase;
import app.bridge.DeviceBridge;
import app.bridge.DeviceBridge.SaveHandler;
import app.bridge.CloudFileSystemBridge;
import app.bridge.LocalFileSystemBridge;
import app.bridge.StoreBridge;
import app.bridge.WebAppBridge;
import app.sync.SyncListener;
import app.permission.groups.PermissionGroups;
import app.ui.base.BaseActivity;
import app.ui.layout.KeyboardResizer;
import app.ui.layout.StatusCallback;
import app.dialog.LoadingDialog;

import permission.check.PermissionCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHome extends BaseActivity implements SyncListener {

    /**
     * Single-URI file callback; the chooser path sets it to null, so there the array callback
     * carries the result, and every 10003 result clears it.
     */
    public ValueCallback<Uri> fileUploadCallback;
    /**
     * The WebView's pending file request from onShowFileChooser; it is answered once in
     * onActivityResult and then nulled.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Callback id of the running barcode scan, read when request 20001 returns; a new scan
     * overwrites it, so only one scan can be answered at a time.
     */
    public long scanCallbackId;

    public DeviceBridge nativeBridge;
    public WebAppBridge viewController;

    /**
     * True for 2000 ms after a first back press; a second press inside that window runs the normal
     * back handling.
     */
    public boolean exitPending = false;

    @BindView(R.id.webView)
    public WebView webView;

    /**
     * Both flags are static, so they are shared by every instance of this activity; onPageFinished
     * sets pageLoaded and consumes clearHistoryPending, which nothing in this class sets to true.
     */
    public static boolean pageLoaded;
    public static boolean clearHistoryPending;

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activityhome;
    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupViews() {
        // recreate() restarts the activity when binding left webView unset.
        if (webView == null)
            recreate();

        WebSettings webSettings = webView.getSettings();
        // Scripts, DOM storage, databases and file access are on for the bundled pages, while the
        // two settings below stop file-URL pages from reading other files or other origins.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // A fixed 100 percent text zoom keeps page text from following the system font-size
        // setting.
        webSettings.setTextZoom(100);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // LOAD_NO_CACHE makes the WebView fetch resources from their source instead of its cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Created before the bridges because it is registered on its own and is also handed to
        // WebAppBridge below.
        nativeBridge = new DeviceBridge(this, this, getSupportFragmentManager());

        // Setup bridges
        webView.addJavascriptInterface(new StoreBridge(this), "NinoxAppStore");
        webView.addJavascriptInterface(new ContactsBridge(this), "NativeAddressBook");
        webView.addJavascriptInterface(nativeBridge, "NativeDocumentInteraction");
        webView.addJavascriptInterface(new ArchiveBridge(this), "NativeNinoxZIP");
        // The database bridge is created once and then reused
        if (DatabaseBridge.instance == null) {
            DatabaseBridge.instance = new DatabaseBridge(this);
        } else {
            // a reused bridge answers this screen
            DatabaseBridge.instance.context = this;
            // Each open database then reports to this activity as its logger, instead of whichever
            // activity it pointed at before.
            for (SyncDatabase database : DatabaseBridge.instance.databases.values()) {
                database.logger = this;
            }
        }
        // Registered after the context was switched, so page calls on the shared bridge act on
        // this activity.
        webView.addJavascriptInterface(DatabaseBridge.instance, "NativeNinoxSQLDBMS");
        webView.addJavascriptInterface(new CalendarBridge(this), "NativeNinoxCalendar");
        webView.addJavascriptInterface(new LocalFileSystemBridge(this), "NativeLocalFileSystem");
        webView.addJavascriptInterface(new CloudFileSystemBridge(this), "cloudFileSystem");
        webView.addJavascriptInterface(new AnalyticsBridge(this), "NinoxTracking");
        // Built after nativeBridge, which it takes together with the WebView; onPause also calls
        // it.
        viewController = new WebAppBridge(this, webView, nativeBridge);
        webView.addJavascriptInterface(viewController, "NativeNinoxViewController");

        // The clients are set before loadUrl, so the first load already reaches onPageFinished and
        // the file chooser.
        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        // The isTablet resource picks between the tablet and phone asset bundles.
        if (getResources().getBoolean(R.bool.isTablet)) {
            webView.loadUrl("file:///android_asset/tab/index.html");
        } else {
            webView.loadUrl("file:///android_asset/phone/new/index.html");
        }
    }

    /**
     * One pending permission callback and id are shared by all request methods, so a request made
     * before the previous one is answered replaces it, and only the newer caller hears back.
     */
    public StatusCallback permission;
    public long permissionId;

    @Override
    public void requestCalendarPermission(long callbackId, StatusCallback callback) {
        permissionId = callbackId;
        permission = callback;
        String[] permissions = PermissionGroups.calendarPermissions;
        // Report success at once if already granted, otherwise ask for the permissions
        if (PermissionCheck.hasPermissions(this, permissions)) {
            if(permission != null)
                permission.onStatusChanged(true, permissionId);
        } else {
            // Request code 0 is answered under case 0 in onRequestPermissionsResult; contacts,
            // camera, storage and media use codes 1, 2, 3 and 4.
            ActivityCompat.requestPermissions(this, permissions, 0);
        }

    }

    @Override
    public void requestContactsPermission(long callbackId, StatusCallback callback) {
        permissionId = callbackId;
        permission = callback;
        String[] permissions = PermissionGroups.contactPermissions;
        if (PermissionCheck.hasPermissions(this, permissions)) {
            if(permission != null)
                permission.onStatusChanged(true, permissionId);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void requestCameraPermission(long callbackId, StatusCallback callback) {
        permissionId = callbackId;
        permission = callback;
        String[] permissions = PermissionGroups.cameraPermissions;
        if (PermissionCheck.hasPermissions(this, permissions)) {
            if(permission != null)
                permission.onStatusChanged(true, permissionId);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 2);
        }

    }

    @Override
    public void requestStoragePermission(long callbackId, StatusCallback callback) {
        permissionId = callbackId;
        permission = callback;
        // From Android 13 (TIRAMISU) the media permission group is requested with code 4; older
        // versions request the storage group with code 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = PermissionGroups.mediaPermissions;
            if (PermissionCheck.hasPermissions(this, permissions)) {
                if(permission != null)
                    permission.onStatusChanged(true, permissionId);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 4);
            }

        } else {
            String[] permissions = PermissionGroups.storagePermissions;
            if (PermissionCheck.hasPermissions(this, permissions)) {
                if(permission != null)
                    permission.onStatusChanged(true, permissionId);
            } else {
                ActivityCompat.requestPermissions(this, permissions, 3);
            }
        }
    }

    @Override
    public void startBarcodeScan(long callbackId) {
        // The id is stored because the result comes back later in onActivityResult under request
        // code 20001.
        scanCallbackId = callbackId;
        Intent intent = new Intent(ActivityHome.this, ActivityScanner.class);
        startActivityForResult(intent, 20001);
    }

    @Override
    public void hideLoadingDialog() {
            dismissLoadingDialog();
    }

    @Override
    public void showLoadingDialog() {
        try {
            dismissLoadingDialog();
            loadingDialog = new LoadingDialog(ActivityHome.this);
            if (!loadingDialog.isShowing() && !isDestroyed()) {
                // The window is made not focusable, shown, given the activity's system UI
                // visibility flags, and only then made focusable again, so the dialog starts with
                // the same system UI visibility as the activity.
                loadingDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                loadingDialog.show();
                loadingDialog.getWindow().getDecorView().setSystemUiVisibility(
                        ActivityHome.this.getWindow().getDecorView().getSystemUiVisibility());
                loadingDialog.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } catch (Exception e) {
            // A failure to show the dialog is only printed; the caller continues without a loading
            // indicator.
            e.printStackTrace();
        }

    }

    @Override
    public void reportError(Exception e) {
        CrashReporter.getInstance().report(e);
    }

    /**
     * onActivityResult casts the stored callback to DeviceBridge.SaveHandler, so only SaveHandler
     * instances can be passed in.
     */
    public interface FileSaveCallback {
        void onFileSaved(Uri uri);
    }

    public FileSaveCallback pendingSaveCallback = null;

    @Override
    public void chooseSaveLocation(String filename, String ext, FileSaveCallback callback) {
        pendingSaveCallback = callback;
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type != null ? type : "*/*");
        intent.putExtra(Intent.EXTRA_TITLE, filename + "." + ext);
        startActivityForResult(intent, 10004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 10003 is the file chooser opened by AppWebChromeClient.
        if (requestCode == 10003) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    if (null == fileUploadCallback && null == filePathCallback) {
                        return;
                    }

                    Uri result = null;

                    // A successful pick without data still answers the page, with a null URI.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        result = data.getData();
                    }

                    if ( null != fileUploadCallback ) {
                        fileUploadCallback.onReceiveValue(result);
                    }

                    if(null != filePathCallback) {
                        // The array callback gets null instead of an empty array when no URI came
                        // back.
                        if (null == result) {
                            filePathCallback.onReceiveValue(null);
                        } else {
                            filePathCallback.onReceiveValue(new Uri[]{result});
                        }
                        filePathCallback = null;
                    }
                } else { //No action or failed
                    // Cancelled or failed picks still answer the WebView with null, so its request
                    // is not left open.
                    if (null != filePathCallback)
                        filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }

                fileUploadCallback = null;
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // Re-entering with RESULT_CANCELED and no data answers any remaining file callback
                // with null.
                onActivityResult(requestCode, RESULT_CANCELED, null);
            }
        } else if (requestCode == 20001){
            try {
                if (resultCode == Activity.RESULT_OK) {
                    // For example, scan text 123 reaches the page as callCallback(id,[0,"123"]); a
                    // missing extra is sent as an empty string.
                    String scanResult = data.getStringExtra("intent_key_barcode");
                    if(scanResult != null)
                        callCallback("barcodeScan",scanCallbackId,0, scanResult);
                    else
                        callCallback("barcodeScan",scanCallbackId,0, "");
                } else {
                    // A cancelled scan reports the same empty string as a scan with no text.
                    callCallback("barcodeScan",scanCallbackId,0, "");
                }
            }  catch (Exception e) {
                e.printStackTrace();
                // A failure here, such as a missing result intent, is re-run as a cancel and so
                // also answers with an empty string.
                onActivityResult(requestCode, RESULT_CANCELED, null);
            }
        } else if (requestCode == 10004) {
            try {
                // 10004 comes from chooseSaveLocation; on success the chosen URI is handed to the
                // stored SaveHandler.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ((SaveHandler) pendingSaveCallback).onSaveLocationChosen(data.getData());
                } else {
                    // Without a location, the page's saveFile callback gets an error message
                    // instead.
                    SaveHandler handler = (SaveHandler) pendingSaveCallback;
                    handler.bridge.callback.callCallback("saveFile", handler.callbackId,
                            "Please select a location where file should be saved.");
                }
            } catch (Exception e) {
                reportError(e);
            } finally {
                // Cleared in every case, so a later save starts without a stale callback.
                pendingSaveCallback = null;
            }
        } else {
            try {
                // Every other request code is handed to nativeBridge first and then to the base
                // class; an exception re-enters as a cancel for the same code.
                nativeBridge.handleActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
                onActivityResult(requestCode, RESULT_CANCELED, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        new KeyboardResizer(this);

        if (!getResources().getBoolean(R.bool.isTablet)) {
            // Phones are locked to portrait; tablets are left as they are.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //Grab and send old firebase user if we find;
        SharedPreferences sharedPreferences =
                getApplicationContext().getSharedPreferences(
                        "private_",
                Context.MODE_PRIVATE
        );

        String oldUser = "nx.android.firebaseuser";
        // An empty default means a missing key skips the reporting below.
        String migrationUser = sharedPreferences.getString(oldUser, "");

        if (migrationUser != null && !migrationUser.equals("")) {

            Bundle params = new Bundle();
            params.putString("migrationUser", migrationUser);
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("MA_OPENED_1000001062", params);

            try {
                JSONObject props = new JSONObject();
                props.put("migrationUser", migrationUser);
                EventTracker mixpanel =  AnalyticsBridge.getMixpanelInstance(getApplicationContext());

                // The tracker event is sent only while the user has not opted out; any failure
                // goes to the crash reporter instead of stopping onCreate.
                if(!mixpanel.isOptedOut()) mixpanel.track("MDA MainActivityOpened", props, false);
            } catch (Exception ex) {
                CrashReporter.getInstance().report(ex);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If views are not bound yet, binding here fills webView before the script call below.
        if(webView == null)
            ButterKnife.bind(this, getWindow().getDecorView());

        if (intent != null) {
            String scheme = intent.getScheme();

            Uri data = intent.getData();

            // Only links with the app's own scheme and a data URI are handled; anything else is
            // ignored.
            if (scheme != null && scheme.equals("ninox") && data != null) {

                String eventname = "";
                String eventdata = "";

                if (data.getPath().equals("/google/callback")) {
                    eventname = "window.googleLoginCallback";
                    // Missing parameters become empty strings and each value is escaped, so a link
                    // with only token=abc runs window.googleLoginCallback({ token: 'abc', userId:
                    // '', email: '', newUser: '' }).
                    eventdata = String.format("{ token: '%s', userId: '%s', email: '%s', newUser: '%s' }",
                            escapeJs((data.getQueryParameter("token") != null) ? data.getQueryParameter("token") : ""),
                            escapeJs((data.getQueryParameter("userId") != null) ? data.getQueryParameter("userId") : ""),
                            escapeJs((data.getQueryParameter("email") != null) ? data.getQueryParameter("email") : ""),
                            escapeJs((data.getQueryParameter("newUser") != null) ? data.getQueryParameter("newUser") : ""));
                } else if (data.getPath().equals("/saml/callback")) {
                    eventname = "window.ssoLoginCallback";
                    // SAML and OIDC callbacks both call window.ssoLoginCallback with the error and
                    // then the token, for example ('','abc') for a link carrying only token=abc.
                    eventdata = "'" +
                            escapeJs((data.getQueryParameter("error") != null) ? data.getQueryParameter("error") : "") +
                            "','" +
                            escapeJs((data.getQueryParameter("token") != null) ? data.getQueryParameter("token") : "") +
                            "'";
                } else if (data.getPath().equals("/oidc/callback")) {
                    eventname = "window.ssoLoginCallback";
                    eventdata = "'" +
                            escapeJs((data.getQueryParameter("error") != null) ? data.getQueryParameter("error") : "") +
                            "','" +
                            escapeJs((data.getQueryParameter("token") != null) ? data.getQueryParameter("token") : "") +
                            "'";
                } else {
                    // Other paths run no script.
                    return;
                }

                String javascript = eventname + "(" + eventdata + ")";
                webView.evaluateJavascript(javascript, null);
            }
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    @Override
    public void openMap(String location, long callbackId) {
        // Building and showing the dialog is posted to the UI thread, so this method can be called
        // from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogMap.LocationCallback callback = new DialogMap.LocationCallback() {
                    @Override
                    public void onLocationSelected(String action, Integer status, Object... args) {
                        // The status is placed in front of the dialog's values: status 0 with args
                        // 52.5 and 13.4 calls back with [0,52.5,13.4].
                        Object[] values = new Object[args.length + 1];
                        values[0] = status;
                        System.arraycopy(args, 0, values, 1, args.length);
                        callCallback(action, callbackId, values);
                    }
                };
                DialogMap dialog = new DialogMap();
                dialog.callback = callback;
                Bundle arguments = new Bundle();
                arguments.putString("location", location);
                dialog.setArguments(arguments);
                dialog.show(getSupportFragmentManager(), null);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 0 to 4 match the request methods above and all report through the one shared
        // callback; other codes only reach the base class.
        switch (requestCode) {
            case 0:
                if(PermissionCheck.allGranted(grantResults)) {
                    if (permission != null)
                        permission.onStatusChanged(true, permissionId);
                }
                else{
                    if (permission != null)
                        permission.onStatusChanged(false, permissionId);
                }
                break;
            case 1:
                if(PermissionCheck.allGranted(grantResults)){
                    if (permission != null)
                        permission.onStatusChanged(true, permissionId);
                }
                else {
                    if (permission != null)
                        permission.onStatusChanged(false, permissionId);
                }
                break;
            case 2:
                if(PermissionCheck.allGranted(grantResults)){
                    if (permission != null)
                        permission.onStatusChanged(true, permissionId);
                }
                else{
                    if (permission != null)
                        permission.onStatusChanged(false, permissionId);
                }
                break;
            case 3:
                if(PermissionCheck.allGranted(grantResults)){
                    if (permission != null)
                        permission.onStatusChanged(true, permissionId);
                }
                else {
                    if (permission != null)
                        permission.onStatusChanged(false, permissionId);
                }
                break;
            case 4:
                if(PermissionCheck.allGranted(grantResults)){
                    if (permission != null)
                        permission.onStatusChanged(true, permissionId);
                }
                else{
                    if (permission != null)
                        permission.onStatusChanged(false, permissionId);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {

        // The first press only sets exitPending; the default back handling runs only for a second
        // press within 2000 ms.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            // Handler() binds to this thread's looper, here the main thread, which resets the flag
            // after the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first walks the WebView's history; only when there is nothing to go back to does
        // the key go to the activity's default handling, which leads to onBackPressed.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, after the base class has paused.
        viewController.prepareForEnterBackground();
    }

    @Override
    public void callCallback(String method, long callbackID, Object... args) {

        final StringBuilder builder = new StringBuilder();

        // For example, id 7 with args 0 and "abc" gives
        // javascript:NativeBridge.callCallback(7,[0,"abc"]).
        builder.append("javascript:NativeBridge.callCallback(");
        builder.append(callbackID);
        builder.append(",[");

        boolean isFirst = true;

        for (Object arg : args) {
            if (isFirst) {
                isFirst = false;
            } else {
                builder.append(",");
            }
            boolean isString = arg instanceof String;
            boolean isJson = false;
            // Each argument is first written with String.valueOf, which is kept unchanged for
            // numbers, booleans and other non-JSON values.
            String value = String.valueOf(arg);

            if(arg instanceof JSONObject || arg instanceof JSONArray)
                isJson = true;
            else {
                // Any argument whose text parses as a JSON object or array is inserted as JSON, so
                // a string such as {"a":1} reaches the page as an object, not as text.
                try {
                    value = new JSONObject(arg.toString()).toString();
                    isJson = true;
                } catch (JSONException ex) {
                    try {
                        value = new JSONArray(arg.toString()).toString();
                        isJson = true;
                    } catch (JSONException ex1) {
                        // not JSON, passed on as plain text
                    }
                }
            }
            if (isString && !isJson) {
                // Plain strings are JSON-quoted, and U+2028 and U+2029 are escaped as well,
                // because JSON allows them raw but older JavaScript treats them as line breaks
                // inside a string literal.
                builder.append(JSONObject.quote(value)
                        .replace("\u2028", "\\u2028")
                        .replace("\u2029", "\\u2029"));
            } else {
                builder.append(value);
            }
        }
        builder.append("])");

        final String script = builder.toString();

        // Without a WebView the activity is recreated and this callback is not delivered.
        if(webView == null)
        {
            recreate();
        }else {
            // The script is posted to the WebView so evaluateJavascript runs on the UI thread,
            // even when callCallback is called from a bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (script == null)
                        return;

                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    /**
     * Routes the page's file-input requests to the system picker under request code 10003.
     */
    public class AppWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Only the array callback is used on this path; the single-URI one is cleared so the
            // 10003 result does not call it.
            fileUploadCallback = null;
            ActivityHome.this.filePathCallback = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("*/*");

            startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10003);
            // Returning true tells the WebView the app will answer filePathCallback itself.
            return true;
        }
    }

    /**
     * Only onPageFinished adds behavior; the other overrides pass straight to the base class.
     */
    public class AppWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // pageLoaded is set on every finished load and never reset in this class.
            pageLoaded = true;
            if (clearHistoryPending) {
                clearHistoryPending = false;
                // History is cleared once, after the load finishes, so canGoBack in onKeyDown
                // finds no earlier pages afterwards.
                view.clearHistory();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onReceivedHttpError(
                WebView view,
                WebResourceRequest request,
                WebResourceResponse errorResponse) {

            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(
                WebView view,
                WebResourceRequest request,
                WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }
}
