/*
 * Decides whether migration is needed and sets up the screen to match. Migration is skipped when
 * there is no status file and no old data, or when the status file reads exactly MIGRATED; either
 * case is logged as skipped and the activity returns home. Otherwise it logs that migration is
 * required, wires the three buttons and queues StorageSpaceChecker on the application executor.
 * The loader is hidden in both outcomes.
 */
package app.migrate;

import android.os.Bundle;
import android.view.View;

import app.storage.AppStorage;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;
import de.mibemex.ninox.ui.main.MyApplication;

import vendor.tracking.client.api.EventTracker;

import java.io.File;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public final class MigrationStatusChecker implements Runnable {
    public final MigrateDataActivity activity;
    public final MigrateDataActivity.ResultCallback callback;

    public MigrationStatusChecker(MigrateDataActivity activity, MigrateDataActivity.ResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        MigrateDataActivity a = this.activity;
        MigrateDataActivity.ResultCallback callback = this.callback;

        File storageDir = AppStorage.getDataDir(a.getApplicationContext());
        File migrateStatusFile = new File(storageDir, ".MIGRATESTATUSv359");

        // A fresh installation has no migration status and no old data to migrate
        boolean fresh = !migrateStatusFile.exists() &&
            (!AppStorage.getLegacyDataDir().exists() || (!new File(AppStorage.getLegacyDataDir(), "data").exists() && !new File(AppStorage.getLegacyDataDir(), "accounts").exists()));

        // Stays empty when the file is missing or reading it throws, and an empty value counts as
        // not migrated.
        String migrateStatus = "";

        try {
            if (migrateStatusFile.exists()) {
                migrateStatus = FileUtils.readFileToString(migrateStatusFile, Charsets.UTF_8);
            }
        } catch (Exception e) {
            // Status not readable
        }

        // Only an exact match counts: MIGRATION_IN_PROGRESS left by a copy that never finished, or
        // a trailing newline, means migration is required again.
        boolean migrated = migrateStatus.equals("MIGRATED");

        boolean redirectToHome = false;

        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;

        // The two cases cannot both hold, since fresh needs the status file to be absent; each
        // branch tags its first analytics event and its tracker payload with its reason,
        // firstTimeInstallation or alreadyMigrated.
        if (fresh) {
            Bundle bundle = mi.toBundle();
            bundle.putBoolean("firstTimeInstallation", true);
            mi.analytics.logEvent("MDA_MIGRATION_SKIPPED_1000001062", bundle);

            JSONObject props = mi.toJson();

            // If toJson returns null, the tracker still receives null; a failing put is only
            // reported to the crash reporter, and the event goes out without the tag.
            if (props != null) {
                try {
                    props.put("firstTimeInstallation", true);
                } catch (Exception e) {
                    mi.crashReporter.report(e);
                }
            }

            EventTracker tracker = mi.tracker;
            if (!tracker.isOptedOut()) {
                tracker.track("MDA MigrationSkipped", props, false);
            }
            mi.analytics.logEvent("MDA_MIGRATION_SKIPPED_1000001062", mi.toBundle());
            redirectToHome = true;
        } else if (migrated) {
            Bundle bundle = mi.toBundle();
            bundle.putBoolean("alreadyMigrated", true);
            mi.analytics.logEvent("MDA_MIGRATION_SKIPPED_1000001062", bundle);

            JSONObject props = mi.toJson();

            if (props != null) {
                try {
                    props.put("alreadyMigrated", true);
                } catch (Exception e) {
                    mi.crashReporter.report(e);
                }
            }

            EventTracker tracker = mi.tracker;
            if (!tracker.isOptedOut()) {
                tracker.track("MDA MigrationSkipped", props, false);
            }
            mi.analytics.logEvent("MDA_MIGRATION_SKIPPED_1000001062", mi.toBundle());
            redirectToHome = true;
        }

        // The callback must be a StatusCheckCallback, or this cast throws before the loader
        // is hidden.
        MigrateDataActivity target = ((StatusCheckCallback) callback).activity;
        target.findViewById(R.id.loader_backdrop).setVisibility(View.GONE);

        if (redirectToHome) {
            target.returnToHome();
        } else {
            MigrateDataActivity.MigrationInfo targetInfo = target.migrationInfo;
            EventTracker tracker = targetInfo.tracker;
            JSONObject props = targetInfo.toJson();
            if (!tracker.isOptedOut()) {
                tracker.track("MDA MigrationRequired", props, false);
            }
            targetInfo.analytics.logEvent("MDA_MIGRATION_REQUIRED_1000001062", targetInfo.toBundle());

            // Each button gets a new listener bound to the same activity, so all three act on that
            // activity's migrationInfo.
            target.findViewById(R.id.migrate_data_button).setOnClickListener(new MigrateClickListener(target));
            target.findViewById(R.id.request_access_and_migrate).setOnClickListener(new MigrateWithAccessClickListener(target));
            target.findViewById(R.id.contact_support_button).setOnClickListener(new ContactSupportClickListener(target));

            // StorageSpaceChecker measures the sizes off this call and hands them, with this
            // callback, to MigrationOpenedTask.
            StorageCheckCallback storageCheckCb = new StorageCheckCallback(target);

            ((MyApplication) target.getApplication()).executor.execute(new StorageSpaceChecker(target, storageCheckCb));
        }
    }
}
