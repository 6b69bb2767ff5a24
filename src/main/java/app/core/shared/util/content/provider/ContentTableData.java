package app.core.shared.util.content.provider;

import android.database.Cursor;

/**
 * The cursor of a query together with the entity class its rows map to. The caller closes the
 * cursor, which is null if the provider returned none.
 */
public class ContentTableData<T extends ContentEntity> {
    public Cursor cursor;
    public Class<T> entityClass;

    public ContentTableData(Cursor cursor, Class<T> entityClass) {
        this.cursor = cursor;
        this.entityClass = entityClass;
    }
}
