/*
 * Reads and writes one int in the shared preferences file named by UserManager.PREFS, reached
 * through ContextProvider's context.
 */
package preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.user.UserManager;
import core.ContextProvider;

/**
 * The feature requests' sort order, kept in the SDK's preferences: 0 ascending, 1 descending (the
 * default).
 */
public final class SortPreferences {

    private static final String SORT_INDEX = "feature_requests_sort_index";

    private SortPreferences() {
    }

    private static SharedPreferences prefs() {
        return ContextProvider.getContext().getSharedPreferences(UserManager.PREFS, Context.MODE_PRIVATE);
    }

    public static int getSortIndex() {
        return prefs().getInt(SORT_INDEX, 1);
    }

    public static void setSortIndex(int sortIndex) {
        // apply writes to disk in the background, while getSortIndex in this process sees the new
        // value at once.
        prefs().edit().putInt(SORT_INDEX, sortIndex).apply();
    }
}
