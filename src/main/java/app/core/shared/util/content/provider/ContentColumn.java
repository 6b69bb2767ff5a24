package app.core.shared.util.content.provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field that maps to one column of a content provider row. physicalType says how
 * the column is read from the cursor and written back.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContentColumn {

    enum PhysicalType {
        Long,
        Int,
        String
    }

    PhysicalType physicalType();

    String columnName();
}
