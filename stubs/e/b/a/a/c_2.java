// Stand-in for the Dropbox Chooser (shrunk name e.b.a.a.c): its app key and the action it launches,
// and (a_2) the result the chooser hands back.
package e.b.a.a;

import android.content.Intent;
import android.net.Uri;

public class c_2 {
    /** The chooser action to launch. */
    public String b;
    /** The app key. */
    public String c;

    public c_2(String appKey) {
        this.c = appKey;
    }

    /** The chooser's result: the link of the picked file is the result Intent's data. */
    public static class a_2 {
        public final Intent a;

        public a_2(Intent intent) {
            this.a = intent;
        }

        public Uri a() {
            return a == null ? null : a.getData();
        }
    }
}
