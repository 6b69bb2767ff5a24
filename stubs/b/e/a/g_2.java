// Stand-in for a small library helper (shrunk name b.e.a.g): compares two unboxed enum values, and
// maps a Dropbox chooser result type to its intent action.
package b.e.a;

public class g_2 {
    public static boolean b(int expected, int actual) {
        return expected == actual;
    }

    public static String k(int type) {
        switch (type) {
            case 1:
                return "com.dropbox.android.intent.action.GET_PREVIEW";
            case 2:
                return "com.dropbox.android.intent.action.GET_DIRECT";
            case 3:
                return "com.dropbox.android.intent.action.GET_CONTENT";
            default:
                throw new IllegalArgumentException("Unknown result type " + type);
        }
    }
}
