// Stand-in for the support library's tree DocumentFile (shrunk name b.j.a.b): a document under a
// tree Uri, read and deleted through DocumentsContract and the ContentResolver.
package b.j.a;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.util.ArrayList;

public class b_2 extends a_2 {
    public final Context context;
    public Uri uri;

    public b_2(a_2 parent, Context context, Uri uri) {
        super(parent);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public boolean a() {
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), uri);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String c() {
        return b.c.a_2.z(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME, null);
    }

    @Override
    public Uri d() {
        return uri;
    }

    @Override
    public boolean e() {
        return DocumentsContract.Document.MIME_TYPE_DIR.equals(type());
    }

    @Override
    public boolean f() {
        String type = type();
        return type != null && !type.isEmpty() && !DocumentsContract.Document.MIME_TYPE_DIR.equals(type);
    }

    @Override
    public a_2[] h() {
        ContentResolver resolver = context.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        ArrayList<a_2> children = new ArrayList<>();
        Cursor cursor = null;
        // A failed query is swallowed without any log, where the library's tree document file logs
        // a warning; both return whatever children were read before the failure.
        try {
            cursor = resolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, (Bundle) null, null);
            while (cursor != null && cursor.moveToNext()) {
                children.add(new b_2(this, context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0))));
            }
        } catch (Exception e) {
            // An unreadable directory lists as empty.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return children.toArray(new a_2[0]);
    }

    private String type() {
        return b.c.a_2.z(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE, null);
    }
}
