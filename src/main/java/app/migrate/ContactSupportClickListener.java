/*
 * Builds a pre-filled support e-mail for users who cannot migrate their data, after recording the
 * click with the tracker and with analytics. The body reports the free space and the space the old
 * data needs, both read from MigrateDataActivity. It also reports whether the folder-access route
 * was already tried, then lets the user pick a mail app from a chooser.
 */
package app.migrate;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;

import de.mibemex.ninox.ui.main.MigrateDataActivity;

import vendor.tracking.client.api.EventTracker;

import org.json.JSONObject;

public final class ContactSupportClickListener implements View.OnClickListener {
    public final MigrateDataActivity activity;

    public ContactSupportClickListener(MigrateDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MigrateDataActivity a = this.activity;

        MigrateDataActivity.MigrationInfo mi = a.migrationInfo;
        EventTracker tracker = mi.tracker;
        JSONObject props = mi.toJson();
        if (!tracker.isOptedOut()) {
            tracker.track("MDA ContactSupportClicked", props, false);
        }
        mi.analytics.logEvent("MDA_CONTACT_SUPPORT_CLICKED_1000001062", mi.toBundle());

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));

        Intent draftMail = new Intent(Intent.ACTION_SEND);

        draftMail.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        draftMail.putExtra(Intent.EXTRA_SUBJECT, "Android app: Not able to migrate data");
        // Both sizes are byte counts that Formatter turns into readable strings for the current
        // locale; a non-null selectedUri is reported as Yes and null as No, and the body ends with
        // an open prompt for the user's own text.
        draftMail.putExtra(Intent.EXTRA_TEXT, "Available Space: "+Formatter.formatFileSize(a.getApplicationContext(), a.availableSpace) +
                "\nRequired Space: "+Formatter.formatFileSize(a.getApplicationContext(), a.legacyDataSize) +
                "\nDid you already try migrating with elevated access?: "+(a.selectedUri != null ? "Yes" : "No") +
                "\nPlease describe what issue you're facing: \n");
        // Setting the mailto SENDTO intent as selector limits the chooser to e-mail apps, while
        // the SEND intent still carries the recipient, subject and body.
        draftMail.setSelector(emailIntent);

        a.startActivity(Intent.createChooser(draftMail, "Send email to Vendor Support"));
    }
}
