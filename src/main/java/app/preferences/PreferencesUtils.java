/*
 * Wraps one named private preference file. putString uses apply, so getString sees the new value
 * at once while the disk write finishes later.
 */
package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values in one of the app's private preference files.
 */
public class PreferencesUtils {

    private final SharedPreferences prefs;

    public PreferencesUtils(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
