package de.mibemex.ninox;

import android.content.ContentProvider;
import android.content.pm.ProviderInfo;

import host.providers.CalendarHostProvider;
import host.providers.ContactsHostProvider;
import host.providers.ExternalStorageDocumentsProvider;

import org.robolectric.Robolectric;

/**
 * Registers the host's stand-in providers (calendar, contacts, external-storage documents) that
 * Robolectric lacks.
 */
public class HostProviders {
    public static void register() {
        register(CalendarHostProvider.class, "com.android.calendar");
        register(ContactsHostProvider.class, "com.android.contacts");
        register(ExternalStorageDocumentsProvider.class, "com.android.externalstorage.documents");
    }

    public static void register(Class<? extends ContentProvider> type, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        // a documents provider must be exported, grant URI permissions and ask for MANAGE_DOCUMENTS
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = "android.permission.MANAGE_DOCUMENTS";
        info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(type).create(info);
    }
}
