// Stand-in for the support library's DocumentFile (shrunk name b.j.a.a).
package b.j.a;

import android.net.Uri;

public abstract class a_2 {
    public final a_2 parent;

    public a_2(a_2 parent) {
        this.parent = parent;
    }

    /** Deletes the document. */
    public abstract boolean a();

    /** Its display name. */
    public abstract String c();

    public abstract Uri d();

    public abstract boolean e();

    public abstract boolean f();

    /** Its children. */
    public abstract a_2[] h();
}
