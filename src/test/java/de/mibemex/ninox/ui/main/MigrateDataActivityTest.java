/*
 * Tests MigrateDataActivity's choice to skip, offer or run the move of data from AppStorage's
 * legacy directory into the app's data directory. Tests build the legacy tree with put() or mkdirs
 * and start the activity with open(). They then click its buttons, press dialog buttons, and feed
 * start-for-result answers, such as the document tree picker's, through the shadow activity.
 * settle() waits until the application's executor and the main looper are both idle before
 * anything is checked. Results are read from the status file, the .MIGRATEv359WITHURI marker, view
 * texts and visibility, the next started activity and the analytics log lines.
 */
package de.mibemex.ninox.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import app.storage.AppStorage;
import de.mibemex.ninox.HostProviders;
import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;
import host.providers.ExternalStorageDocumentsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MigrateDataActivityTest {
    /**
     * This is the authority of the documents provider registered in setUp; pick() builds its tree
     * URIs with it.
     */
    static final String AUTH = ExternalStorageDocumentsProvider.AUTHORITY;
    /**
     * JUnit makes a new instance for each test, so this is read afresh for every test.
     */
    File legacy = AppStorage.getLegacyDataDir();
    File data;
    ActivityController<MigrateDataActivity> ctl;
    MigrateDataActivity a;

    @Before
    public void setUp() {
        // Registration runs before each test because Robolectric gives every test a new
        // application.
        HostProviders.register();
    }

    void put(String path) throws Exception {
        // Each file's content is its own relative path, so a copied file can be checked against
        // its name.
        FileUtils.writeStringToFile(new File(legacy, path), path, "UTF-8");
    }

    void open() throws Exception {
        // open() may be called more than once in a test; each call builds a new activity and
        // replaces ctl, a and data.
        ctl = Robolectric.buildActivity(MigrateDataActivity.class).setup();
        a = ctl.get();
        data = AppStorage.getDataDir(a);
        settle();
    }

    /** Runs the executor's tasks and the main looper until both are idle. */
    void settle() throws Exception {
        // This cast assumes the application's executor is a ThreadPoolExecutor; it needs its
        // active count and queue.
        ThreadPoolExecutor ex = (ThreadPoolExecutor) ((MyApplication) a.getApplication()).executor;
        // Two quiet rounds in a row are required, because work on one side can hand off to the
        // other. A finished background task may post to the main looper, which may queue more
        // executor work. There is no timeout: if either side never goes idle, this loops forever.
        for (int quiet = 0; quiet < 2; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Work counts as busy while a worker is active, a task is queued, or the main looper
            // has tasks due.
            boolean busy = ex.getActiveCount() > 0 || !ex.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    void dialog(int title) {
        // Only the most recent dialog is checked, and its title must match, so a different dialog
        // fails the test.
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(title), shadowOf(d).getTitle().toString());
    }

    /** Presses a button of the dialog with this title; the click comes through the main looper. */
    void press(int title, int button) {
        dialog(title);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    IntentForResult picker() {
        // This consumes the next activity started for a result, so each call checks a new start;
        // it must be the tree picker.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, r.intent.getAction());
        return r;
    }

    void pick(String documentId) throws Exception {
        // Simulates the user picking a folder. The picker returns OK with the tree URI for the
        // given document id, for example "primary:.ninox", and settle() lets the work that follows
        // finish.
        shadowOf(a).receiveResult(picker().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTH, documentId)));
        settle();
    }

    String status() throws Exception {
        return AppStorage.readText(new File(data, ".MIGRATESTATUSv359"), StandardCharsets.UTF_8);
    }

    void assertMigrated() throws Exception {
        // A complete migration leaves every one of these results: the status file says MIGRATED,
        // the nested file is copied with its content, the legacy directory is gone, the title says
        // done and home is started.
        assertEquals("MIGRATED", status());
        assertEquals("accounts/u1/db/x/db/f", FileUtils.readFileToString(new File(data, "accounts/u1/db/x/db/f"), "UTF-8"));
        assertFalse(legacy.exists());
        assertEquals(a.getString(R.string.mda_migration_done_title), text(R.id.current_action_title));
        assertEquals(ActivityHome.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    boolean logged(String event, String value) {
        // Analytics events appear as log lines under this tag. A line matches when it starts with
        // the event name and contains the value, so an empty value matches any line for that
        // event.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.startsWith(event) && l.msg.contains(value));
    }

    @Test
    public void freshInstallAndMigratedGoHome() throws Exception {
        // Only an unrelated folder exists in the legacy directory, so the activity treats this as
        // a first install and goes straight home.
        new File(legacy, "other").mkdirs();
        open();
        assertEquals(ActivityHome.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logged("MDA_MIGRATION_SKIPPED", "firstTimeInstallation=true"));
        put("data/db1/db");
        // Legacy data exists now, but the status file already says MIGRATED, so the activity skips
        // and finishes.
        FileUtils.writeStringToFile(new File(data, ".MIGRATESTATUSv359"), "MIGRATED", "UTF-8");
        open();
        assertTrue(a.isFinishing());
        assertTrue(logged("MDA_MIGRATION_SKIPPED", "alreadyMigrated=true"));
    }

    @Test
    public void legacyDataNeedsMigrationAndIsMeasured() throws Exception {
        put("data/db1/db");
        // A copy cut short leaves this status: the migration is needed again.
        FileUtils.writeStringToFile(new File(AppStorage.getDataDir(RuntimeEnvironment.getApplication()), ".MIGRATESTATUSv359"), "MIGRATION_IN_PROGRESS", "UTF-8");
        open();
        assertEquals(View.GONE, shown(R.id.loader_backdrop));
        assertTrue(a.findViewById(R.id.migrate_data_button).hasOnClickListeners());
        assertTrue(a.findViewById(R.id.request_access_and_migrate).hasOnClickListeners());
        assertTrue(a.findViewById(R.id.contact_support_button).hasOnClickListeners());
        assertEquals(View.VISIBLE, shown(R.id.migrate_data_button));
        assertEquals(View.VISIBLE, shown(R.id.request_access_and_migrate));
        assertEquals(View.VISIBLE, shown(R.id.contact_support_button));
        assertNull(shadowOf(a).getNextStartedActivity());
        // No /system/bin/du here: the legacy size stays 0.
        assertEquals(0L, a.migrationInfo.legacyDataSize);
        assertEquals(a.availableSpace, a.migrationInfo.availableSpace);
        assertTrue(logged("MDA_OPENED", "legacyDataSize=0"));
    }

    @Test
    public void migrationUserComesFromTheSessionAndIsKept() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("private_", 0);
        prefs.edit().putString("nx.session", "{\"token\":{\"user\":\"u7\"}}").commit();
        put("data/db1/db");
        open();
        assertEquals("u7", a.migrationInfo.migrationUser);
        // A session without a user keeps the earlier u7, so the user is stored somewhere outside
        // nx.session.
        prefs.edit().putString("nx.session", "{}").commit();
        open();
        assertEquals("u7", a.migrationInfo.migrationUser);
        // clear() is applied before the put in the same editor, so the stored u7 is gone and only
        // an empty user remains. A name starting with local- is then used instead.
        prefs.edit().clear().putString("nx.session", "{\"token\":{\"user\":\"\"}}").commit();
        open();
        assertTrue(a.migrationInfo.migrationUser.startsWith("local-"));
    }

    @Test
    public void migrateCopiesCountsAndGoesHome() throws Exception {
        put("data/db1/db");
        put("accounts/u1/db/x/db/f");
        open();
        click(R.id.migrate_data_button);
        // The copy runs on the executor while the main looper is not idled, so its progress
        // updates stay queued here.
        while (!"MIGRATED".equals(status())) {
            Thread.sleep(20);
        }
        String files = " " + a.getString(R.string.mda_migration_in_progress_files_migrated_text);
        List<String> seen = new ArrayList<>();
        seen.add(text(R.id.current_action_summary));
        // Running queued tasks one at a time records the summary after each, so the in-between
        // counts are seen, not just the last. With two files the counts go 0, 1, 2.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            seen.add(text(R.id.current_action_summary));
        }
        assertTrue(seen.containsAll(Arrays.asList("0" + files, "1" + files, "2" + files)));
        settle();
        assertMigrated();
    }

    @Test
    public void emptyDirectoriesFailAndAskForAccess() throws Exception {
        // In each round the legacy directory holds only one empty folder. The plain migration then
        // writes the URI marker, leaves no status file and shows the access dialog.
        for (String empty : new String[]{"accounts/u1", "data/db1"}) {
            FileUtils.deleteQuietly(legacy);
            new File(legacy, empty).mkdirs();
            open();
            click(R.id.migrate_data_button);
            settle();
            // delete() returns true only if the marker existed; removing it also resets the state
            // for the next round.
            assertTrue(new File(data, ".MIGRATEv359WITHURI").delete());
            assertFalse(new File(data, ".MIGRATESTATUSv359").exists());
            press(R.string.mda_access_required_dialog_title, AlertDialog.BUTTON_POSITIVE);
            IntentForResult r = picker();
            // The picker opens at the legacy directory, given as a file URI.
            assertEquals(Uri.fromFile(legacy), r.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));
            // A cancelled picker brings the access dialog back.
            shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
            dialog(R.string.mda_access_required_dialog_title);
        }
    }

    @Test
    public void pickedTreeIsCopiedWithAccess() throws Exception {
        put("data/db1/db");
        put("accounts/u1/db/x/db/f");
        // 40 extra files make a leak of one descriptor per copied file exceed the margin of 20
        // checked below.
        for (int i = 0; i < 40; i++) {
            put("data/db1/f" + i);
        }
        open();
        // Counts the process's open file descriptors; this needs a Linux host with /proc.
        int fds = new File("/proc/self/fd").list().length;
        click(R.id.request_access_and_migrate);
        // The picked tree is accepted as the legacy folder, so this runs the copy with access to
        // the end.
        pick("primary:.ninox");
        assertMigrated();
        // each copied file's streams are closed
        assertTrue(new File("/proc/self/fd").list().length < fds + 20);
    }

    @Test
    public void wrongFolderDialog() throws Exception {
        put("data/db1/db");
        // A real folder beside the legacy one makes the pick valid but wrong, which shows the
        // wrong-folder dialog.
        new File(legacy.getParentFile(), "Download").mkdirs();
        open();
        click(R.id.request_access_and_migrate);
        pick("primary:Download");
        // The positive button opens the picker again, which the next pick() asserts. The negative
        // button opens help with request code 20003, and cancelling help brings the access dialog
        // back.
        press(R.string.mda_access_required_wrong_dir_dialog_title, AlertDialog.BUTTON_POSITIVE);
        pick("primary:Download");
        press(R.string.mda_access_required_wrong_dir_dialog_title, AlertDialog.BUTTON_NEGATIVE);
        IntentForResult help = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, help.intent.getAction());
        assertEquals(20003, help.requestCode);
        shadowOf(a).receiveResult(help.intent, Activity.RESULT_CANCELED, null);
        dialog(R.string.mda_access_required_dialog_title);
        assertTrue(legacy.exists());
    }

    @Test
    public void failureWithAccessShowsFailedScreen() throws Exception {
        put("accounts/u1/db/x/db/f");
        open();
        // A plain file named accounts in the data directory keeps the copy from creating that
        // folder, so the migration fails.
        FileUtils.touch(new File(data, "accounts"));
        click(R.id.request_access_and_migrate);
        pick("primary:.ninox");
        assertEquals(a.getString(R.string.mda_migration_failed_title), text(R.id.current_action_title));
        assertEquals(View.INVISIBLE, shown(R.id.migrate_data_button));
        assertEquals(View.VISIBLE, shown(R.id.request_access_and_migrate));
        assertEquals(View.VISIBLE, shown(R.id.contact_support_button));
        assertFalse(a.migrationRunning);
    }

    @Test
    public void leavingHaltsCopyAndRestartOffersMigration() throws Exception {
        File fifo = new File(legacy, "data/pipe");
        fifo.getParentFile().mkdirs();
        // A FIFO blocks whoever opens it for reading until a writer opens it, which holds the copy
        // at this file. This needs the mkfifo tool on the host.
        new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor();
        open();
        click(R.id.request_access_and_migrate);
        shadowOf(a).receiveResult(picker().intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(AUTH, "primary:.ninox")));
        // Leave while the copy waits on the pipe; once cancelled it stops after this file.
        while (Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getStackTrace().length > 0
                && t.getStackTrace()[0].getMethodName().equals("open0") && Arrays.toString(t.getStackTrace()).contains("copyDocumentTree"))) {
            Thread.sleep(20);
        }
        // The activity is stopped while the copy is blocked. Writing one byte then unblocks the
        // read, so the copy sees the cancel after this file.
        ctl.pause().stop();
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            out.write(1);
        }
        settle();
        assertTrue(logged("MDA_MIGRATION_W_ACCESS_HALTED", ""));
        assertNull(a.migrationTask);
        assertFalse(new File(data, ".MIGRATESTATUSv359").exists());
        // Without the URI marker, a restart offers the plain migrate button. After the marker file
        // is touched, it offers the access button instead.
        ctl.restart();
        assertEquals(a.getString(R.string.mda_migration_needed_title), text(R.id.current_action_title));
        assertEquals(View.VISIBLE, shown(R.id.migrate_data_button));
        assertEquals(View.INVISIBLE, shown(R.id.request_access_and_migrate));
        ctl.stop();
        FileUtils.touch(new File(data, ".MIGRATEv359WITHURI"));
        ctl.restart();
        assertEquals(View.INVISIBLE, shown(R.id.migrate_data_button));
        assertEquals(View.VISIBLE, shown(R.id.request_access_and_migrate));
    }

    @Test
    public void notEnoughSpaceClearsStorageAndMeasuresAgain() throws Exception {
        put("data/db1/db");
        put("accounts/u1/db/x/db/f");
        open();
        // Setting the required space 4096 bytes above the available space makes the space dialog
        // appear on click.
        a.requiredSpace = a.availableSpace + 4096;
        click(R.id.migrate_data_button);
        press(R.string.mda_space_required_popup_title, AlertDialog.BUTTON_NEGATIVE);
        // The negative button only closes the dialog; the second click shows it again.
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        click(R.id.migrate_data_button);
        press(R.string.mda_space_required_popup_title, AlertDialog.BUTTON_POSITIVE);
        IntentForResult clear = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(StorageManager.ACTION_MANAGE_STORAGE, clear.intent.getAction());
        // 100 available blocks of the shadow's 4096-byte block size give the 409600 bytes checked
        // below. The activity measures the space again on return and then runs the migration on
        // its own.
        ShadowStatFs.registerStats(data, 100, 100, 100);
        shadowOf(a).receiveResult(clear.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(409600L, a.availableSpace);
        assertMigrated();
    }

    @Test
    public void contactSupportMailsTheSizes() throws Exception {
        put("data/db1/db");
        open();
        click(R.id.contact_support_button);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The support button starts a chooser wrapping a mail intent with a mailto: selector. The
        // mail text starts with the formatted available space followed by the required space.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(
                "Available Space: " + Formatter.formatFileSize(a, a.availableSpace) + "\nRequired Space: "));
    }
}
