/*
 * Moves the app's data out of the legacy storage directory into the app data directory on devices
 * with scoped storage. It either reads the legacy files directly or walks a document tree the user
 * picks. onCreate logs analytics and runs a status check on the shared executor, and a picker
 * result reaches handleSelectedUri. That method checks space and the picked folder before it
 * submits a FileCopier or DocumentCopier job. Both copiers walk the tree recursively and pass a
 * running file count to progressListener, which hops to the UI thread. onStop cancels the job with
 * interruption, which the copiers notice between files, and onRestart rebuilds the pre-migration
 * screen if a run was under way.
 */
package de.mibemex.ninox.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.home.ActivityHome;

import app.storage.AppStorage;

import app.bridge.AnalyticsBridge;

import app.migrate.MigrationException;
import app.migrate.MigrationHaltException;
import app.migrate.MigrationStep;
import app.migrate.WrongDirectoryHelpListener;
import app.migrate.UiDispatchTask;
import app.migrate.StatusCheckCallback;
import app.migrate.StorageSpaceTask;
import app.migrate.ContinueClickListener;
import app.migrate.CancelClickListener;
import app.migrate.ClearStorageClickListener;
import app.migrate.MigrateActionCallback;
import app.migrate.WrongDirRetryClickListener;
import app.migrate.MigrationWorker;
import app.migrate.MigrationRunner;
import app.migrate.ExceptionReportTask;
import app.migrate.MigrationSummaryUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.Future;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class MigrateDataActivity extends b.a.c.e_2 {

    /**
     * Request codes that onActivityResult tells apart; openDocumentTree starts the picker with
     * MIGRATION_REQUEST_CODE.
     */
    public static final int MANAGE_STORAGE_REQUEST_CODE = 20001;
    private static final int MIGRATION_REQUEST_CODE = 20002;
    public static final int BROWSE_TO_MIGRATE_REQUEST_CODE = 20003;

    /**
     * Evaluated once when the class loads; it is true from API 29 (Android 10) upward, and
     * onCreate sends the user home when it is false.
     */
    public static boolean scopedStorageAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Snapshot of the two sizes plus the analytics handles and a stable user id, turned into JSON
     * for the event tracker and into a Bundle for Firebase Analytics.
     */
    public static class MigrationInfo {

        public final FirebaseAnalytics analytics;
        public final vendor.reporting.crash.client.CrashReporter crashReporter;
        public final vendor.tracking.client.api.EventTracker tracker;
        /**
         * Resolved in the constructor and reused by every later instance through the private
         * preferences.
         */
        public final String migrationUser;

        public long legacyDataSize;
        public long availableSpace;

        public MigrationInfo(Context context, long legacyDataSize, long availableSpace) {
            this.legacyDataSize = legacyDataSize;
            this.availableSpace = availableSpace;
            this.analytics = FirebaseAnalytics.getInstance(context);
            this.crashReporter = vendor.reporting.crash.client.CrashReporter.getInstance();
            this.tracker = AnalyticsBridge.getMixpanelInstance(context);

            SharedPreferences privatePrefs = context.getSharedPreferences("private_", Context.MODE_PRIVATE);
            SharedPreferences.Editor preferencesEditor = privatePrefs.edit();
            // A new id is made only when none is stored yet. It comes from the token.user field of
            // the stored nx.session JSON, and if that field is absent, empty or unparsable, a
            // "local-" id with a random UUID is used instead. Either way the id is written back,
            // so later MigrationInfo instances get the same one.
            String firebaseUser = privatePrefs.getString("nx.android.firebaseuser", "");
            if (firebaseUser.equals("")) {
                String session = privatePrefs.getString("nx.session", "");
                String user = null;
                if (session != null && !session.equals("")) {
                    try {
                        JSONObject sessionJson = new JSONObject(session);
                        JSONObject token = sessionJson.getJSONObject("token");
                        user = token.getString("user");
                        if (user.equals("")) {
                            user = null;
                        }
                    } catch (Exception e) {
                        user = null;
                    }
                }
                if (user == null) {
                    user = "local-" + UUID.randomUUID().toString();
                }
                firebaseUser = user;
                preferencesEditor.putString("nx.android.firebaseuser", firebaseUser);
                // commit writes synchronously, so the id is saved before the constructor returns.
                preferencesEditor.commit();
            }
            this.migrationUser = firebaseUser;
        }

        /**
         * Returns null if building the object throws, after handing the error to the crash
         * reporter.
         */
        public final JSONObject toJson() {
            try {
                JSONObject result = new JSONObject();
                // The same version code also appears in the Firebase event name that onCreate
                // logs.
                result.put("versionCode", 1000001062);
                result.put("versionName", "3.12.0");
                result.put("migrationUser", migrationUser);
                result.put("legacyDataSize", legacyDataSize);
                result.put("availableSpace", availableSpace);

                return result;
            } catch (Exception e) {
                crashReporter.report(e);
                return null;
            }
        }

        /**
         * Sizes go in as decimal strings, so a size of -1 is sent as "-1".
         */
        public final Bundle toBundle() {
            Bundle result = new Bundle();
            result.putString("migrationUser", migrationUser);
            result.putString("legacyDataSize", "" + legacyDataSize);
            result.putString("availableSpace", "" + availableSpace);

            return result;
        }
    }

    /**
     * Copies a tree reached through the document provider into a plain destination directory. The
     * constructor only stores its arguments, and copyDocumentTree takes its root and starting
     * count as parameters.
     */
    public static class DocumentCopier {

        public final Context context;
        public final b.j.a.a_2 sourceDocument;
        public final File destinationDir;
        public final MigrationStep listener;

        public DocumentCopier(Context context, b.j.a.a_2 sourceDocument, File destinationDir, MigrationStep listener) {
            this.context = context;
            this.sourceDocument = sourceDocument;
            this.destinationDir = destinationDir;
            this.listener = listener;
        }

        /**
         * Returns the running file count after this subtree. The count is threaded through each
         * recursive call, so a root holding two files and a subfolder with one file, started at 0,
         * reports 1, 2 and 3 to the listener and returns 3. The three opening checks throw before
         * anything is copied, and any throw abandons the rest of the walk.
         */
        public final long copyDocumentTree(b.j.a.a_2 sourceDocument, File destinationDir, long totalFilesMigratedSoFar) throws Exception {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Thread interrupted at: " + sourceDocument.d().toString());
            } else if (!sourceDocument.e()) {
                throw new Exception("Expecting source to be a directory");
            } else if (!destinationDir.isDirectory() && !destinationDir.mkdirs()) {
                throw new Exception("Could not create destination");
            }

            // Children with no name, or that fail both type checks, are reported to the listener
            // and skipped instead of ending the walk.
            for (b.j.a.a_2 sourceChild : sourceDocument.h()) {
                String name = sourceChild.c();
                if (name != null) {
                    File destinationChild = new File(destinationDir, name);
                    if (sourceChild.e()) {
                        totalFilesMigratedSoFar = copyDocumentTree(sourceChild, destinationChild, totalFilesMigratedSoFar);
                    } else if (sourceChild.f()) {
                        // try-with-resources closes both streams before the checks below run,
                        // including when the copy throws.
                        try (InputStream input = context.getContentResolver().openInputStream(sourceChild.d());
                             FileOutputStream output = new FileOutputStream(destinationChild)) {
                            IOUtils.copy(input, output);
                        }

                        // The interrupt check comes after the copy and before the call on the
                        // child, so a cancelled run stops with that file copied and the call never
                        // made.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted at: " + sourceDocument.d().toString());
                        } else if (sourceChild.a()) {
                            // Pre-increment means the listener gets the new total, so the first
                            // copied file reports 1.
                            listener.onFileCopied(++totalFilesMigratedSoFar);
                        } else {
                            throw new Exception("Could not remove file at Uri: " + sourceChild.d().toString());
                        }
                    } else {
                        listener.reportException(new Exception("Unexpected: Content at Uri is not a file - " + sourceChild.d().toString()));
                    }
                } else {
                    listener.reportException(new Exception("Unexpected: Content name at Uri is null - " + sourceChild.d().toString()));
                }
            }
            // A false result here is tolerated as long as AppStorage.hasContents finds nothing
            // left in the directory.
            if (!sourceDocument.a()) {
                if (AppStorage.hasContents(sourceDocument, 0L)) {
                    throw new Exception("Could not remove directory, not empty at Uri: " + sourceDocument.d().toString());
                }
            }
            return totalFilesMigratedSoFar;
        }
    }

    /**
     * The same walk as DocumentCopier over java.io.File paths; handleSelectedUri uses it when no
     * document Uri was picked.
     */
    public static class FileCopier {

        public final File sourceDir;
        public final File destinationDir;
        public final MigrationStep listener;

        public FileCopier(File sourceDir, File destinationDir, MigrationStep listener) {
            this.sourceDir = sourceDir;
            this.destinationDir = destinationDir;
            this.listener = listener;
        }

        /**
         * Counts and recurses like copyDocumentTree. Each file is copied and then deleted, and
         * only a successful delete advances the count, so the source tree shrinks as the run goes
         * on and a later run sees only what is left.
         */
        public final long copyDirectory(File sourceDir, File destinationDir, long totalFilesMigratedSoFar) throws Exception {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException("Thread interrupted at: " + sourceDir.getPath());
            } else if (!sourceDir.isDirectory()) {
                throw new Exception("Source is not a directory");
            } else if (!destinationDir.isDirectory() && !destinationDir.mkdirs()) {
                throw new Exception("Could not create destination directory");
            }

            File[] sourceDirContents = sourceDir.listFiles();

            if (sourceDirContents != null) {
                // A database or accounts directory must never be empty
                File parentDir = sourceDir.getParentFile();
                // The check covers a directory whose parent is named data or accounts and for
                // which AppStorage.hasFiles is false. For example, legacy/data/db1 with no files
                // stops the run with MigrationHaltException before anything in it is touched,
                // while the same case under accounts throws MigrationException.
                if (parentDir != null && parentDir.getName().equals("data") && !AppStorage.hasFiles(sourceDirContents)) {
                    throw new MigrationHaltException("Empty database directory at path: " + sourceDir.getPath());
                } else if (parentDir != null && parentDir.getName().equals("accounts") && !AppStorage.hasFiles(sourceDirContents)) {
                    throw new MigrationException("Empty accounts directory at path: " + sourceDir.getPath());
                }

                for (File sourceContent : sourceDirContents) {
                    File destinationChild = new File(destinationDir, sourceContent.getName());
                    if (sourceContent.isDirectory()) {
                        totalFilesMigratedSoFar = copyDirectory(sourceContent, destinationChild, totalFilesMigratedSoFar);
                    } else if (sourceContent.isFile()) {
                        // FileUtils.copyFile overwrites an existing target, so a file that was
                        // copied but not deleted before an interrupt is simply copied again on the
                        // next run.
                        FileUtils.copyFile(sourceContent, destinationChild);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Thread interrupted at: " + sourceDir.getPath());
                        } else if (sourceContent.delete()) {
                            listener.onFileCopied(++totalFilesMigratedSoFar);
                        } else {
                            throw new Exception("Could not remove file at path: " + sourceContent.getAbsolutePath());
                        }
                    } else {
                        listener.reportException(new Exception("Unexpected: Content at path is not a file - " + sourceContent.getPath()));
                    }
                }
                // File.delete only succeeds on an empty directory; a failure is still accepted
                // when AppStorage.isEmptyDir reports the directory empty.
                if (!sourceDir.delete() && !AppStorage.isEmptyDir(sourceDir, 0L)) {
                    throw new Exception("Could not remove directory, not empty at path: " + sourceDir.getAbsolutePath());
                }
            } else {
                // listFiles gives null on an I/O error or a non-directory. That case is reported
                // but not thrown, and the directory stays in place with the count unchanged.
                listener.reportException(new Exception("Unexpected: sourceDirContents found null at path " + sourceDir.getPath()));
            }
            return totalFilesMigratedSoFar;
        }
    }

    /**
     * Built in onCreate from the two size fields below, which are still at their initial -1 then.
     */
    public MigrationInfo migrationInfo;

    /**
     * -1 means not yet measured. handleSelectedUri shows the space dialog when availableSpace is
     * below requiredSpace, so while both are -1 the check passes. With availableSpace 500 and
     * requiredSpace 800, the dialog is shown instead.
     */
    public long availableSpace = -1L;
    public long legacyDataSize = -1L;
    public long requiredSpace = -1L;

    /**
     * Last Uri returned by the folder picker; onCreate resets it.
     */
    public Uri selectedUri = null;
    /**
     * Set when a copy job is submitted; onRestart reads it to decide whether to rebuild the
     * pre-migration screen.
     */
    public boolean migrationRunning = false;
    /**
     * Future of the running copy job, which onStop cancels with interruption.
     */
    public Future migrationTask = null;

    /**
     * The copiers call this on an executor thread, so both callbacks post their work with
     * runOnUiThread instead of touching views directly. Passing this gives the tasks the holder,
     * not the activity.
     */
    public final MigrationStep progressListener = new MigrationHolder() {
        @Override
        public void onFileCopied(long totalFilesMigratedSoFar) {
            runOnUiThread(new MigrationSummaryUpdater(this, totalFilesMigratedSoFar));
        }

        @Override
        public void reportException(Exception e) {
            runOnUiThread(new ExceptionReportTask(this, e));
        }
    };

    /**
     * Opens the system folder picker, with the legacy data directory as its starting point; the
     * result arrives in onActivityResult under MIGRATION_REQUEST_CODE.
     */
    public final void openDocumentTree() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.OPEN_DOCUMENT_TREE");
        intent.putExtra(
                "android.provider.extra.INITIAL_URI",
                Uri.fromFile(AppStorage.getLegacyDataDir())
        );
        startActivityForResult(intent, MIGRATION_REQUEST_CODE);
    }

    /**
     * Continue of the access dialog: the user picks the old data folder in the document tree picker.
     */
    public final void startMigrationWithAccess() {
        openDocumentTree();
    }

    /**
     * Picks one of three outcomes in order. The space dialog is shown whenever availableSpace is
     * below requiredSpace, whatever the Uri. A null documentUri starts a direct file copy, and any
     * other Uri starts a document-tree copy, but only if the picked folder has the expected name.
     * Both copy branches return early, so only the dialog branches reach dialogBuilder.e() at the
     * end.
     */
    public final void handleSelectedUri(Uri documentUri) {
        b.a.c.d_2.a_2 dialogBuilder;
        if (availableSpace < requiredSpace) {
            dialogBuilder = new b.a.c.d_2.a_2(this);
            dialogBuilder.d(R.string.mda_space_required_popup_title);
            dialogBuilder.b(R.string.mda_space_required_popup_body);
            dialogBuilder.c(R.string.mda_space_required_popup_positive_text, new ClearStorageClickListener(this));
            AlertController.b_2 params = dialogBuilder.a;
            params.i = params.a.getText(R.string.mda_space_required_popup_negative_text);
            dialogBuilder.a.j = CancelClickListener.instance;
        } else if (documentUri == null) { // Migrate using permission from platform
            // Create file copier and start thread
            FileCopier fileCopier = new FileCopier(
                    AppStorage.getLegacyDataDir(),
                    AppStorage.getDataDir(getApplicationContext()),
                    progressListener);

            // Update UI
            showMigrationInProgress();

            // Set the flag
            migrationRunning = true;

            // Track the future that holds the migration job
            migrationTask = ((MyApplication) getApplication()).executor.submit(new MigrationRunner(fileCopier));
            // dialogBuilder is never assigned on this path, so the return is needed both to skip
            // e() and for definite assignment.
            return;
        } else { // Migrate using permission from user
            Context applicationContext = getApplicationContext();
            // The picker returns a tree Uri, and building a document Uri from its tree document id
            // yields the picked folder itself, which is where the copier starts its walk.
            Uri treeDocumentUri = DocumentsContract.buildDocumentUriUsingTree(
                    documentUri,
                    DocumentsContract.getTreeDocumentId(documentUri));
            b.j.a.b_2 selectedDocument = new b.j.a.b_2(null, applicationContext, treeDocumentUri);
            String documentName = b.c.a_2.z(applicationContext, treeDocumentUri, "_display_name", null);
            // A null or different display name means the wrong folder was picked, so the
            // wrong-directory dialog is built and no copy starts.
            if (documentName == null || !documentName.equals(".ninox")) {
                dialogBuilder = new b.a.c.d_2.a_2(this);
                dialogBuilder.a.k = false;
                dialogBuilder.d(R.string.mda_access_required_wrong_dir_dialog_title);
                dialogBuilder.b(R.string.mda_access_required_wrong_dir_dialog_message);
                dialogBuilder.c(R.string.mda_access_required_wrong_dir_dialog_ok_text, new WrongDirRetryClickListener(this));
                WrongDirectoryHelpListener helpListener = new WrongDirectoryHelpListener(this);
                AlertController.b_2 params = dialogBuilder.a;
                params.i = params.a.getText(R.string.mda_access_required_wrong_dir_dialog_cancel_text);
                dialogBuilder.a.j = helpListener;
            } else {
                // Create document copier and start thread
                DocumentCopier documentCopier = new DocumentCopier(
                        getApplicationContext(),
                        selectedDocument,
                        AppStorage.getDataDir(getApplicationContext()),
                        progressListener);

                // Update UI
                showMigrationInProgress();

                // Set the flag
                migrationRunning = true;

                // Track the future that holds the migration job
                migrationTask = ((MyApplication) getApplication()).executor.submit(new MigrationWorker(documentCopier));
                return;
            }
        }
        dialogBuilder.e();
    }

    /**
     * Resets the summary to a count of 0 and hides the three action buttons, so no second
     * migration can be started from this screen while one runs.
     */
    public final void showMigrationInProgress() {
        setTitleText(R.string.mda_migration_in_progress_title);

        String filesMigratedSummary = "0 " + getResources().getString(R.string.mda_migration_in_progress_files_migrated_text);
        TextView summary = findViewById(R.id.current_action_summary);
        summary.setText(filesMigratedSummary);
        findViewById(R.id.migration_warning).setVisibility(View.VISIBLE);
        findViewById(R.id.migrate_data_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.request_access_and_migrate).setVisibility(View.INVISIBLE);
        findViewById(R.id.contact_support_button).setVisibility(View.INVISIBLE);
    }

    /**
     * Returned without being shown, so callers call e() themselves, as onActivityResult does.
     */
    public final b.a.c.d_2.a_2 buildAccessRequiredDialog() {
        b.a.c.d_2.a_2 dialogBuilder = new b.a.c.d_2.a_2(this);
        dialogBuilder.a.k = false;
        dialogBuilder.d(R.string.mda_access_required_dialog_title);
        dialogBuilder.b(R.string.mda_access_required_dialog_message);
        dialogBuilder.c(R.string.mda_access_required_dialog_ok_text, new ContinueClickListener(this));
        return dialogBuilder;
    }

    /**
     * finishAffinity finishes this activity and those beneath it in the task that share its
     * affinity, and then ActivityHome is started.
     */
    public final void returnToHome() {
        finishAffinity();
        startActivity(new Intent(getApplicationContext(), ActivityHome.class));
    }

    public final void setTitleText(int titleResourceId) {
        TextView titleText = findViewById(R.id.current_action_title);
        titleText.setText(titleResourceId);
    }

    public final void setSummaryText(int summaryResourceId) {
        TextView summaryText = findViewById(R.id.current_action_summary);
        summaryText.setText(summaryResourceId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Below API 29 the screen hands over to home before inflating its layout, so none of the
        // view lookups below run.
        if (!scopedStorageAvailable) {
            returnToHome();
            return;
        }

        setContentView(R.layout.activity_migrate_data);

        // Initialize class instance members
        migrationInfo = new MigrationInfo(getApplicationContext(), legacyDataSize, availableSpace);
        migrationTask = null;
        migrationRunning = false;
        selectedUri = null;

        // Analytics
        vendor.tracking.client.api.EventTracker tracker = migrationInfo.tracker;
        // The sizes inside migrationInfo are still -1 here, so both events sent below carry -1 for
        // legacyDataSize and availableSpace.
        JSONObject mixPayload = migrationInfo.toJson();
        // The tracker event is skipped for opted-out users, but the Firebase event on the next
        // line is logged either way.
        if (!tracker.isOptedOut()) {
            tracker.track("MDA ScopedStorageAvailable", mixPayload, false);
        }
        migrationInfo.analytics.logEvent("MDA_SCOPED_STORAGE_AVAILABLE_1000001062", migrationInfo.toBundle());

        // Show the loader while the background task runs
        findViewById(R.id.loader_backdrop).setVisibility(View.VISIBLE);
        // The loader is made visible first so it covers the screen while UiDispatchTask runs the
        // status check on the shared pool, off the main thread.
        StatusCheckCallback statusCheckCallback = new StatusCheckCallback(this);

        ((MyApplication) getApplication()).executor.execute(new UiDispatchTask(this, statusCheckCallback));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Space is measured again in the background behind the loader, whatever resultCode is.
        if (requestCode == MANAGE_STORAGE_REQUEST_CODE) {
            findViewById(R.id.loader_backdrop).setVisibility(View.VISIBLE);
            MigrateActionCallback callback = new MigrateActionCallback(this);
            Context context = getApplicationContext();

            // Check available space in the background
            ((MyApplication) getApplication()).executor.execute(new StorageSpaceTask(this, context, callback));
        } else if (requestCode == MIGRATION_REQUEST_CODE) {
            // A cancelled picker, or one that returns no data, brings back the access dialog
            // instead of starting anything.
            if (resultCode == Activity.RESULT_OK && data != null) {
                selectedUri = data.getData();
                handleSelectedUri(selectedUri);
            } else {
                buildAccessRequiredDialog().e();
            }
        } else if (requestCode == BROWSE_TO_MIGRATE_REQUEST_CODE) {
            // This request reopens the access dialog regardless of resultCode.
            buildAccessRequiredDialog().e();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        File targetDir = AppStorage.getDataDir(getApplicationContext());
        File migrateMarker = new File(targetDir, ".MIGRATEv359WITHURI");
        // onStop has already cancelled any running job, so a run that was under way is shown again
        // as still needing migration. The marker file in the data directory decides the button: if
        // it is present request_access_and_migrate is shown, and if absent migrate_data_button is.
        if (migrationRunning) {
            boolean hasMarkerFile = migrateMarker.exists();
            setTitleText(R.string.mda_migration_needed_title);
            setSummaryText(R.string.mda_migration_needed_summary);
            if (!hasMarkerFile) {
                findViewById(R.id.migrate_data_button).setVisibility(View.VISIBLE);
                findViewById(R.id.request_access_and_migrate).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.migrate_data_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.request_access_and_migrate).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.contact_support_button).setVisibility(View.INVISIBLE);
            findViewById(R.id.migration_warning).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel(true) interrupts the worker thread, and the copiers check for this between files,
        // ending the walk with an InterruptedException.
        if (migrationTask != null) {
            migrationTask.cancel(true);
        }
    }

    public interface FileOperationListener {}

    public interface MigrationCallback {}

    public interface ResultCallback {}

    /**
     * Base of progressListener: the result tasks reach the activity through it.
     */
    public abstract class MigrationHolder implements MigrationStep {
        public final MigrateDataActivity activity = MigrateDataActivity.this;
    }
}
