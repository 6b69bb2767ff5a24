/*
 * Tests the home screen's web page host under Robolectric. Each test starts the activity and works
 * through the JavaScript interfaces registered on its WebView, or through the activity's own
 * callbacks for intents, permissions, back presses and pausing. Results reach the page as
 * evaluated scripts, mostly of the form NativeBridge.callCallback(id,[...]), and they are read
 * back from the shadow WebView. The database bridge is shared between screens, so the test that
 * opens databases resets it at the end.
 */
package de.mibemex.ninox.ui.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import app.bridge.DatabaseBridge;
import app.bridge.DeviceBridge;
import app.bridge.CloudFileSystemBridge;
import app.bridge.SyncDatabase;
import app.ui.base.BaseActivity;
import app.ui.layout.StatusCallback;

import de.mibemex.ninox.StartApp;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    public static ActivityHome start() {
        // setup() runs create, start and resume, so the WebView already has its bridges and its
        // first page loaded.
        return Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    /** The last script the activity sent to the page. */
    public static String lastScript(ActivityHome home) {
        // Some scripts are posted to the main looper rather than run at once, so the looper is
        // drained before the last script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home.webView).getLastEvaluatedJavascript();
    }

    @Test
    public void registersEveryBridgeOnePerProcessDatabaseAndThePhonePage() {
        ActivityHome home = start();
        for (String name : StartApp.INTERFACES) {
            assertTrue(name, shadowOf(home.webView).getJavascriptInterface(name) != null);
        }
        // Without a screen-width qualifier, the phone page is loaded. The sw600dp test below gets
        // the tablet page instead.
        assertEquals("file:///android_asset/phone/new/index.html", shadowOf(home.webView).getLastLoadedUrl());
        // scripts of file pages reach neither other files nor other origins
        assertFalse(home.webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(home.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        DatabaseBridge bridge = (DatabaseBridge) shadowOf(home.webView).getJavascriptInterface("NativeNinoxSQLDBMS");
        SyncDatabase db = bridge.open("acc", "db");
        // A second screen receives the same database bridge instance, not a new one, so databases
        // opened earlier stay open across screens.
        ActivityHome second = start();
        assertSame(bridge, shadowOf(second.webView).getJavascriptInterface("NativeNinoxSQLDBMS"));
        // the reused bridge and its open database answer the new screen's page
        db.syncInit("no url", 0, 4);
        // Callback 4 is answered on the second screen's WebView, which shows that the open
        // database now reports to the newest page.
        assertTrue(lastScript(second).startsWith("javascript:NativeBridge.callCallback(4,"));
        // Databases opened after the second screen started take that screen as their logger.
        assertSame(second, bridge.open("acc", "db2").logger);
        // The bridge outlives any one screen, so it is reset here and later tests start without
        // these open databases.
        bridge.reset();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLoadsTheTabletPage() {
        assertEquals("file:///android_asset/tab/index.html", shadowOf(start().webView).getLastLoadedUrl());
    }

    @Test
    public void callCallbackPassesJsonAndQuotesText() throws Exception {
        ActivityHome home = start();
        // A JSONObject and strings that parse as a JSON array or object are inserted raw. Other
        // strings are quoted, with the quote and U+2028 escaped. Numbers and booleans are written
        // as literals.
        home.callCallback("m", 5, new JSONObject("{\"a\":1}"), "[1,2]", "{\"b\":true}", "say \"hi\"\u2028", 3, true);
        assertEquals("javascript:NativeBridge.callCallback(5,[{\"a\":1},[1,2],{\"b\":true},\"say \\\"hi\\\"\\u2028\",3,true])",
                lastScript(home));
    }

    @Test
    public void loginLinksCallThePageEscaped() {
        // The callback link resolves to ActivityHome, so the system routes login links to this
        // screen.
        assertTrue(getPackageActivity(Uri.parse("ninox://app/google/callback")).endsWith("ActivityHome"));
        ActivityHome home = start();
        home.onNewIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("ninox://app/google/callback?token=a'b&userId=1&email=x%5Cy&newUser=true")));
        // Values are wrapped in single quotes, so a quote in the token becomes \' and the
        // backslash decoded from %5C becomes \\. These scripts are read without idling, which
        // means they are evaluated during onNewIntent itself.
        assertEquals("window.googleLoginCallback({ token: 'a\\'b', userId: '1', email: 'x\\\\y', newUser: 'true' })",
                shadowOf(home.webView).getLastEvaluatedJavascript());
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ninox://app/saml/callback?token=t")));
        // The SSO callback takes the error first and the token second, and a missing parameter
        // becomes an empty string.
        assertEquals("window.ssoLoginCallback('','t')", shadowOf(home.webView).getLastEvaluatedJavascript());
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ninox://app/oidc/callback?error=e")));
        assertEquals("window.ssoLoginCallback('e','')", shadowOf(home.webView).getLastEvaluatedJavascript());
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ninox://app/other?token=t")));
        home.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app/google/callback?token=t")));
        // A path other than a known callback, and a scheme other than ninox, are ignored: the last
        // script is still the one from the oidc link.
        assertEquals("window.ssoLoginCallback('e','')", shadowOf(home.webView).getLastEvaluatedJavascript());
    }

    public static String getPackageActivity(Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        // The activity name comes from what the package manager resolves for a VIEW intent on the
        // URI, so it reflects the manifest's intent filters.
        return context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, uri), 0).activityInfo.name;
    }

    @Test
    public void activityIndicatorShowsAndHidesTheLoadingDialog() {
        ActivityHome home = start();
        DeviceBridge bridge = (DeviceBridge) shadowOf(home.webView).getJavascriptInterface("NativeDocumentInteraction");
        bridge.showActivityIndicator();
        // The loading dialog is a static field of BaseActivity, so it is checked there rather than
        // on the screen.
        assertTrue(BaseActivity.loadingDialog.isShowing());
        bridge.hideActivityIndicator();
        assertFalse(BaseActivity.loadingDialog.isShowing());
    }

    @Test
    public void permissionRequestsReportGrantedOrRefused() {
        ActivityHome home = start();
        final Boolean[] heard = new Boolean[1];
        StatusCallback callback = new StatusCallback() {
            @Override
            public void onStatusChanged(boolean updated, long id) {
                heard[0] = updated;
            }
        };
        home.requestContactsPermission(3, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The contacts request uses code 1, whatever id is passed in. The results must come back
        // under that code to reach the callback.
        assertEquals(1, request.requestCode);
        assertNull(heard[0]);
        home.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, 0});
        // One refused permission among the results is enough to report false.
        assertFalse(heard[0]);

        home.requestStoragePermission(4, callback);
        request = shadowOf(home).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        // The storage request is reported true only because every result is 0, that is, granted.
        home.onRequestPermissionsResult(4, request.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(heard[0]);

        heard[0] = null;
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.requestCameraPermission(5, callback);
        // With camera access already held, the callback fires at once with true, so heard is
        // cleared first to show that this call set it.
        assertTrue(heard[0]);
    }

    @Test
    public void backLeavesOnlyOnTheSecondPressWithinTwoSecondsAndWalksHistoryFirst() {
        ActivityHome home = start();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Waiting 2.1 s lets the first press expire, so the next press again counts as a first
        // one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // The third press follows the second at once, within the two-second window, and finishes
        // the activity.
        assertTrue(home.isFinishing());

        ActivityHome other = start();
        shadowOf(other.webView).setCanGoBack(true);
        // While the page has history, back is consumed by going back one page, and the activity is
        // not left.
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(other.webView).getGoBackInvocations());
    }

    @Test
    public void oldAnalyticsUserIsRecordedAndPauseTellsThePage() {
        Context context = RuntimeEnvironment.getApplication();
        // The user id is stored under this preference key before the screen starts, so the launch
        // finds it and records it.
        context.getSharedPreferences("private_", Context.MODE_PRIVATE).edit()
                .putString("nx.android.firebaseuser", "user-1").commit();
        // The activity is paused right after setup, so the pause event is the last script
        // evaluated.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().pause().get();
        // The first FirebaseAnalytics log line carries this event name as written. The
        // EventTracker line carries the stored user id.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("MA_OPENED_1000001062"));
        assertTrue(ShadowLog.getLogsForTag("EventTracker").get(0).msg.contains("user-1"));
        assertEquals("document.dispatchEvent(new Event('pause'))", shadowOf(home.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void cloudFileSystemMakesAndFindsFolders() {
        ActivityHome home = start();
        CloudFileSystemBridge bridge = (CloudFileSystemBridge) shadowOf(home.webView).getJavascriptInterface("cloudFileSystem");
        bridge.mkdir("a/b", 7);
        assertTrue(new File(home.getFilesDir(), "a/b").isDirectory());
        // Status 0 with 1 reports that the folder was made, relative to the app's files directory.
        assertEquals("javascript:NativeBridge.callCallback(7,[0,1])", lastScript(home));
        bridge.mkdir("../out", 10);
        assertFalse(new File(home.getFilesDir().getParentFile(), "out").exists());
        // A path that climbs out of the files directory is refused with the text "Not created",
        // and nothing appears beside that directory.
        assertEquals("javascript:NativeBridge.callCallback(10,[\"Not created\"])", lastScript(home));
        bridge.readFile("a", "b", 8);
        assertEquals("javascript:NativeBridge.callCallback(8,[0,1])", lastScript(home));
        bridge.readFile("a", "x", 9);
        // readFile answers 1 when the named entry exists in the folder and 0 when it does not.
        assertEquals("javascript:NativeBridge.callCallback(9,[0,0])", lastScript(home));
        assertFalse(bridge.isAvailable());
        assertEquals("555", bridge.clientId());
    }
}
