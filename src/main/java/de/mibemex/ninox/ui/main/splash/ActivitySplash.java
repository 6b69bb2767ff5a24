/*
 * Shows a full-screen splash, waits two seconds, then asks for the media permissions (Android 13
 * and up) or the storage permissions (older versions), unless the device is in lock task mode.
 * Once they are granted it opens MigrateDataActivity and closes every activity in the task.
 * setupListeners creates the shared handler and posts the delayed check, and onDestroy removes
 * that check again. If the user refuses, a dialog that cannot be dismissed lets them retry the
 * request or quit the process.
 */
package de.mibemex.ninox.ui.main.splash;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.mibemex.ninox.R;
import de.mibemex.ninox.ui.main.MigrateDataActivity;

import app.ui.base.BaseActivity;
import app.permission.groups.PermissionGroups;

public class ActivitySplash extends BaseActivity {

    /**
     * Holds the pending two-second check so that onDestroy can cancel it.
     */
    public Handler handler;

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override

    public int getLayoutResId() {
        return R.layout.activity_splash;
    }

    @Override
    public void setupViews() {

    }
    @Override
    public void setupListeners() {

        handler=new Handler();
        // The check runs 2000 ms after setupListeners, on the thread that created the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                // Any state other than LOCK_TASK_MODE_NONE, whether locked or pinned, skips the
                // permission flow, so the splash stays open.
                boolean inLockedTaskMode = manager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
                if(!inLockedTaskMode){
                    checkPermissions();

                }
            }
        },2000);
    }

    @Override
    public void onDestroy() {
        // A splash closed within the delay asks for nothing and opens nothing.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }



    //--------------------APP PERMISSIONS-------------------------
    public void checkPermissions() {
        // TIRAMISU is API 33, where the media permissions replace the storage ones; each branch
        // uses its own request code, which onRequestPermissionsResult keys on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permissions = PermissionGroups.mediaPermissions;

            // request code 5: media permissions
            if (permission.check.PermissionCheck.hasPermissions(this, permissions))
                launchMigrateDataActivity();
            else
                ActivityCompat.requestPermissions(this, permissions, 5);
        } else {
            String[] permissions = PermissionGroups.storagePermissions;

            // request code 6: storage permissions
            if (permission.check.PermissionCheck.hasPermissions(this, permissions))
                launchMigrateDataActivity();
            else
                ActivityCompat.requestPermissions(this, permissions, 6);
        }
    }

    /**
     * Checks lock task mode again, because the task may have been pinned since the delayed check;
     * finishAffinity then removes the splash and any activities below it in the task.
     */
    public void launchMigrateDataActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (!manager.isInLockTaskMode()) {
            Intent intent = new Intent(this, MigrateDataActivity.class);
            startActivity(intent);
            finishAffinity();
        }
    }


    /**
     * Because the dialog is not cancelable, it can only be closed through one of its two buttons.
     */
    public final void showPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.message_permission))
                .setCancelable(false)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // Quits the whole process after closing the activity, instead of
                                // only finishing it.
                                System.exit(0);
                            }
                        })
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Starts the check again, which asks for the permissions once more
                                // if they are still missing.
                                checkPermissions();
                            }
                        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * Only request codes 6 and 5 from checkPermissions are handled; any other code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 6:

                if (permission.check.PermissionCheck.allGranted(grantResults))
                    launchMigrateDataActivity();
                else {
                    // When allGranted fails, both storage permissions are checked directly, and
                    // either case still opens the next screen.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        launchMigrateDataActivity();
                    else
                        showPermissionDialog();
                }
                break;
            // The last case, so it needs no break; it checks images, video and audio directly
            // before showing the dialog.
            case 5:
                if (permission.check.PermissionCheck.allGranted(grantResults))
                    launchMigrateDataActivity();
                else {
                    if (
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED)
                        launchMigrateDataActivity();
                    else
                        showPermissionDialog();
                }
        }
    }

}
