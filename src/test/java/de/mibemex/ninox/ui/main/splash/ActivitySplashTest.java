/*
 * Tests the splash screen's path to MigrateDataActivity. After a two-second wait, the splash
 * either goes on, if the media permissions are held, or asks for them with request code 5. A
 * refusal shows a dialog whose OK checks again and whose cancel ends the app. The activity is
 * built and set up in a field, so each test begins with the splash timer already posted. Time and
 * posted work advance only when the main looper is idled.
 */
package de.mibemex.ninox.ui.main.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.permission.groups.PermissionGroups;
import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    static final String[] MEDIA = PermissionGroups.mediaPermissions;
    /**
     * Building in the initializer gives each test its own splash, with the two-second timer
     * already on the main looper.
     */
    ActivitySplash a = Robolectric.buildActivity(ActivitySplash.class).setup().get();

    void grant() {
        shadowOf(a.getApplication()).grantPermissions(MEDIA);
    }

    /** Lets the splash's 2 s pass. */
    void waitSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void assertMigrationOpened() {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MigrateDataActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void grantedOpensMigrationAfterTwoSeconds() {
        grant();
        // At 1.9 s nothing has started yet. The following two seconds take the clock past the
        // splash delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(a).getNextStartedActivity());
        waitSplash();
        assertMigrationOpened();
    }

    @Test
    public void refusedShowsDialogAndOkAsksAgain() {
        waitSplash();
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
        // The list of started activities is cleared, so the null check below reflects only what
        // the permission result does.
        shadowOf(a).clearNextStartedActivities();
        // A single -1 among the results counts as refused, even though the other two are granted.
        a.onRequestPermissionsResult(5, MEDIA, new int[]{0, -1, 0});
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.message_permission), shadowOf(d).getMessage().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The user allows it in the next prompt: OK checks again and goes on.
        grant();
        // OK checks the permissions again instead of asking blindly, and because they are now
        // held, migration opens.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMigrationOpened();
    }

    @Test
    public void cancelEnds() {
        waitSplash();
        a.onRequestPermissionsResult(5, MEDIA, new int[]{-1, -1, -1});
        // Cancel ends the process with System.exit. This manager turns the exit into a
        // SecurityException, so the test survives and can check that the activity finished.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission p) {
                if (p.getName().startsWith("exitVM")) {
                    throw new SecurityException("exit");
                }
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reaching this line would mean cancel did not try to exit.
            fail();
        } catch (SecurityException e) {
            assertTrue(a.isFinishing());
        } finally {
            // The manager is removed in finally, so later tests can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void grantedStateCountsWhenTheResultArrayDoesNot() {
        waitSplash();
        grant();
        // An empty result array is not read as a refusal. The permissions actually held decide,
        // and here they are granted.
        a.onRequestPermissionsResult(5, MEDIA, new int[0]);
        assertMigrationOpened();
    }

    @Test
    public void lockTaskModeDoesNothing() {
        grant();
        shadowOf((ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE))
                .setLockTaskModeState(ActivityManager.LOCK_TASK_MODE_LOCKED);
        waitSplash();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
