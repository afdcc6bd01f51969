package app.user;

import android.content.Context;

import app.preferences.PreferencesUtils;
import core.ContextProvider;

/**
 * The user the app has identified to the SDK, and the ETag of that user's synced attributes, both
 * kept in the SDK's "instabug" preferences.
 */
public final class UserManager {

    public static final String PREFS = "instabug";
    public static final String ATTRIBUTES_ETAG = "user_attributes_etag";
    private static final String USER_EMAIL = "user_email";

    private UserManager() {
    }

    private static PreferencesUtils prefs() {
        Context context = ContextProvider.getContext();
        return context == null ? null : new PreferencesUtils(context, PREFS);
    }

    /**
     * Identifies the app's user; a new user's attributes are fetched afresh (the ETag is dropped).
     */
    public static void setUserEmail(String email) {
        prefs().putString(USER_EMAIL, email);
        prefs().putString(ATTRIBUTES_ETAG, null);
    }

    public static String getUserEmail() {
        return prefs() == null ? null : prefs().getString(USER_EMAIL, null);
    }

    public static boolean isUserIdentified() {
        String email = getUserEmail();
        return email != null && !email.isEmpty();
    }

    public static String getAttributesEtag() {
        return prefs() == null ? null : prefs().getString(ATTRIBUTES_ETAG, null);
    }
}
