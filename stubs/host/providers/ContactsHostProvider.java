// Stand-in for the host's contacts provider (content://com.android.contacts): raw contacts and their data rows over an in-memory SQLite database.
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/**
 * Register with Robolectric.buildContentProvider(ContactsHostProvider.class).create(info) where
 * info.authority is ContactsContract.AUTHORITY. Each raw contact is its own contact (no
 * aggregation): a data row's contact_id is its raw_contact_id.
 */
public class ContactsHostProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        matcher.addURI(ContactsContract.AUTHORITY, "data", DATA);

        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + RawContacts.ACCOUNT_NAME + " TEXT, " + RawContacts.ACCOUNT_TYPE + " TEXT)");
                StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Data.RAW_CONTACT_ID + " INTEGER NOT NULL, " + Data.MIMETYPE + " TEXT NOT NULL");
                for (int i = 1; i <= 15; i++)
                    data.append(", data").append(i).append(" TEXT");
                db.execSQL(data.append(")").toString());
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, " + Data.RAW_CONTACT_ID + " AS " + Data.CONTACT_ID + " FROM data");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private int match(Uri uri) {
        int code = matcher.match(uri);
        if (code < 0)
            throw new IllegalArgumentException("Unknown URL " + uri);
        return code;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = match(uri) == DATA ? "view_data" : "raw_contacts";
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = match(uri) == DATA ? "data" : "raw_contacts";
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update that URL: " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete that URL: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
