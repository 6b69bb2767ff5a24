package app.core.shared.util.content.provider;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the provider row classes. Every field marked with ContentColumn is read from the cursor
 * column of that name and written back under it.
 */
public class ContentEntity {

    /**
     * Maps the cursor's current row to a new entity. Columns that the cursor lacks are skipped.
     */
    public static <T extends ContentEntity> T create(Cursor cursor, Class<T> entityClass) {
        try {
            T entity = entityClass.getDeclaredConstructor().newInstance();
            for (Field field : columnFields(entityClass)) {
                ContentColumn column = field.getAnnotation(ContentColumn.class);
                int index = cursor.getColumnIndex(column.columnName());
                if (index < 0)
                    continue;
                switch (column.physicalType()) {
                    case Long:
                        field.setLong(entity, cursor.getLong(index));
                        break;
                    case Int:
                        field.setInt(entity, cursor.getInt(index));
                        break;
                    case String:
                        field.set(entity, cursor.getString(index));
                        break;
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The column names of an entity class, used as the projection of its queries.
     */
    public static String[] columns(Class<? extends ContentEntity> entityClass) {
        List<Field> fields = columnFields(entityClass);
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = fields.get(i).getAnnotation(ContentColumn.class).columnName();
        return names;
    }

    /**
     * The values of every column field, under their column names.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(getClass())) {
                ContentColumn column = field.getAnnotation(ContentColumn.class);
                Object value = field.get(this);
                switch (column.physicalType()) {
                    case Long:
                        values.put(column.columnName(), ((Number) value).longValue());
                        break;
                    case Int:
                        values.put(column.columnName(), ((Number) value).intValue());
                        break;
                    case String:
                        values.put(column.columnName(), (String) value);
                        break;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static List<Field> columnFields(Class<?> entityClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : entityClass.getFields()) {
            if (field.isAnnotationPresent(ContentColumn.class))
                fields.add(field);
        }
        return fields;
    }
}
