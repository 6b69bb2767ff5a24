package app.ui.layout.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The user defaults the web app keeps, in the app's default shared preferences.
 */
public class PreferencesStore {

    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    public PreferencesStore(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }
}
