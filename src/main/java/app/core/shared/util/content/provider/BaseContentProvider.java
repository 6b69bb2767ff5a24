package app.core.shared.util.content.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Typed queries and updates through the ContentResolver. Rows map to ContentEntity subclasses by
 * their ContentColumn fields.
 */
public class BaseContentProvider {
    public Context context;
    public ContentResolver resolver;

    public BaseContentProvider(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    public <T extends ContentEntity> ContentTableData<T> getContentTableData(Uri uri, Class<T> entityClass) {
        return getContentTableData(uri, null, null, null, entityClass);
    }

    public <T extends ContentEntity> ContentTableData<T> getContentTableData(Uri uri, String selection, String[] selectionArgs, String sortOrder, Class<T> entityClass) {
        Cursor cursor = resolver.query(uri, ContentEntity.columns(entityClass), selection, selectionArgs, sortOrder);
        return new ContentTableData<>(cursor, entityClass);
    }

    /**
     * Returns the first matching row, or null if there is none.
     */
    public <T extends ContentEntity> T getContentRowData(Uri uri, String selection, String[] selectionArgs, String sortOrder, Class<T> entityClass) {
        Cursor cursor = resolver.query(uri, ContentEntity.columns(entityClass), selection, selectionArgs, sortOrder);
        if (cursor == null)
            return null;
        try {
            return cursor.moveToFirst() ? ContentEntity.create(cursor, entityClass) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Writes the entity's columns to the row with its _id and returns the number of rows updated.
     */
    public int updateTableRow(Uri uri, ContentEntity entity) {
        ContentValues values = entity.toContentValues();
        long id = values.getAsLong(BaseColumns._ID);
        values.remove(BaseColumns._ID);
        return resolver.update(ContentUris.withAppendedId(uri, id), values, null, null);
    }
}
