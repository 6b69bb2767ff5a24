/*
 * Registers the host providers, launches the splash with a launcher intent and moves the main
 * looper's clock forward. It then answers the storage permission request and follows each activity
 * start through migration to home, printing the visible texts of each screen. Finally it reads the
 * page the home WebView loaded from the assets and checks that every name in INTERFACES is bound
 * as a JavaScript interface. The steps must run in this order: each follow() call waits on the
 * activity returned by the call before it.
 */
package de.mibemex.ninox;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.mibemex.ninox.ui.main.MigrateDataActivity;
import de.mibemex.ninox.ui.main.home.ActivityHome;
import de.mibemex.ninox.ui.main.splash.ActivitySplash;

import java.time.Duration;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as a device would: the launcher opens the splash, time passes, the user grants
 * the permission prompt, and each activity the app starts is followed (splash, migration, home).
 * Prints what each screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Each of these names must be registered on the home WebView; the loop in start() asserts a
     * non-null bridge for every one.
     */
    public static final String[] INTERFACES = {"NinoxAppStore", "NativeAddressBook", "NativeDocumentInteraction",
            "NativeNinoxZIP", "NativeNinoxSQLDBMS", "NativeNinoxCalendar", "NativeLocalFileSystem",
            "cloudFileSystem", "NinoxTracking", "NativeNinoxViewController"};

    @Test
    public void start() throws Exception {
        // The providers are registered before any activity is built, so their authorities resolve
        // when the app first queries them.
        HostProviders.register();
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, launcherIntent()).setup().get();
        print(splash);
        // Advancing the looper clock by 2 seconds runs main-thread work scheduled within that
        // time, so the splash gets as far as its permission request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The user grants the permission prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull("the splash asks for storage access", request);
        System.out.println("permission prompt " + request.requestCode + ": granted");
        // Granting on the shadow application makes later permission checks pass. The activity's
        // callback is then called directly, with a result array left at its default zeros, which
        // equal PackageManager.PERMISSION_GRANTED.
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Activity migrate = follow(splash, MigrateDataActivity.class);
        Activity home = follow(migrate, ActivityHome.class);

        WebView webView = ((ActivityHome) home).webView;
        String url = shadowOf(webView).getLastLoadedUrl();
        // the page opens from the app's own assets, as the WebView reads file:///android_asset/
        String page = IOUtils.toString(home.getAssets().open(url.substring("file:///android_asset/".length())), UTF_8);
        // Removing tags and collapsing runs of whitespace prints only the page's readable text on
        // one line.
        System.out.println("web page: " + url + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        for (String name : INTERFACES) {
            Object bridge = shadowOf(webView).getJavascriptInterface(name);
            System.out.println("interface " + name + ": " + (bridge == null ? null : bridge.getClass().getName()));
            assertNotNull(name, bridge);
        }
        assertEquals("file:///android_asset/phone/new/index.html", url);
        assertTrue(page.contains("</html>"));
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Waits, as the device would, until the activity starts the next one, then starts it. */
    public static Activity follow(Activity from, Class<? extends Activity> next) throws InterruptedException {
        Intent intent = null;
        // Makes up to 200 rounds, each advancing 100 ms of looper time, so about 20 simulated
        // seconds. The real 20 ms sleep gives background threads time to post their results before
        // the next round.
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(from.getClass().getSimpleName() + " starts " + next.getSimpleName(), intent);
        // The started intent must name the expected class, so an unexpected screen fails here
        // instead of being built.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // The app's own intent is passed on, so the next activity sees its extras; setup() carries
        // it through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(next, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        print(controller.get());
        return controller.get();
    }

    public static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen " + activity.getClass().getSimpleName() + ":" + texts);
    }

    public static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden screens
        // add nothing to the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels appear; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
