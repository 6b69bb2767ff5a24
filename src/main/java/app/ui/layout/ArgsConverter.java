package app.ui.layout;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns a JSON argument list into query arguments: booleans as 1/0 (as they are stored),
 * JSON null as null (bound as NULL), everything else as its text.
 */
public class ArgsConverter {

    public static String[] toArgs(JSONArray argList) throws JSONException {
        String[] args = new String[argList.length()];
        for (int i = 0; i < argList.length(); ++i) {
            Object o = argList.get(i);
            if (o instanceof Boolean) {
                args[i] = Boolean.TRUE.equals(o) ? "1" : "0";
            } else if (!argList.isNull(i)) {
                args[i] = argList.getString(i);
            }
        }
        return args;
    }
}
