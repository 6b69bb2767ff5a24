// Stand-in for the support library's document contract helper (shrunk name b.c.a): reads one
// column of a document through the ContentResolver.
package b.c;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class a_2 {
    /** The document's value in column, or defaultValue when there is no row, no value or an error. */
    public static String z(Context context, Uri uri, String column, String defaultValue) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, (Bundle) null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
