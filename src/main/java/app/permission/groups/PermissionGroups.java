/*
 * Groups Android manifest permission names into constant arrays, one per feature area, so each
 * related set can be checked or requested together.
 */
package app.permission.groups;

import android.Manifest;

/**
 * Holds only static constants and has no instance state.
 */
public final class PermissionGroups {
    public static final String[] calendarPermissions = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    public static final String[] contactPermissions = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Splits media read access into separate image, video and audio permissions.
     */
    public static final String[] mediaPermissions = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    };
}
