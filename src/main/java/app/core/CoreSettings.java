package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import core.ContextProvider;

/**
 * CoreFacade's values: a string and a long kept in the app's private preferences, and the current
 * ones, kept for this run only. There is none (getInstance is null) until the SDK has a context.
 */
public class CoreSettings {

    private static CoreSettings instance;

    private final SharedPreferences prefs;
    private String currentString;
    private long currentLong;

    private CoreSettings(Context context) {
        prefs = context.getSharedPreferences("sdk_core", Context.MODE_PRIVATE);
    }

    public static synchronized CoreSettings getInstance() {
        if (instance == null && ContextProvider.getContext() != null) {
            instance = new CoreSettings(ContextProvider.getContext());
        }
        return instance;
    }

    public String getStringValue() {
        return prefs.getString("string_value", null);
    }

    public long getLongValue() {
        return prefs.getLong("long_value", -1);
    }

    public void setStringValue(String value) {
        prefs.edit().putString("string_value", value).apply();
    }

    public void setLongValue(long value) {
        prefs.edit().putLong("long_value", value).apply();
    }

    public void setCurrentString(String value) {
        currentString = value;
    }

    public void setCurrentLong(long value) {
        currentLong = value;
    }
}
