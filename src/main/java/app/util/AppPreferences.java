/*
 * Keeps the app's settings in one private SharedPreferences file behind a per-application
 * singleton. Every setter goes through put, which picks the editor call from the value's runtime
 * type and saves asynchronously. Getters go through text, number or flag, each with its own
 * default, or read the file directly with a fallback. Some fallbacks chain: the image and socket
 * addresses fall back to the server address, which in turn falls back to AppConfig.baseUrl.
 * clearSession removes the sign-in and profile keys in one edit.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (session, provider profile, admin settings and switches), one
 * SharedPreferences file. Each value has one key, read by one getter.
 */
public class AppPreferences {

    /**
     * One store serves the process; getInstance replaces it only when a caller's application
     * context differs from the one held.
     */
    private static AppPreferences instance;
    /**
     * Held as the application context, which getInstance compares by identity against each
     * caller's.
     */
    private final Context application;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        application = context.getApplicationContext();
        // MODE_PRIVATE limits the file to this app, and every key in this class lives in this one
        // file, app_preferences.
        preferences = application.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /** The store of the running application (a new one when the application is new). */
    public static synchronized AppPreferences getInstance(Context context) {
        // Calls from any activity of the same application share one application context and get
        // the existing store. Only the first call, or a different application context, builds a
        // new one. The method is synchronized, so two threads cannot both build one.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Boolean goes to putBoolean and Integer to putInt; anything else is cast to String, so
     * another type such as a Long throws ClassCastException. A null value takes the String branch.
     * Each key must keep one type, because reading a key with the wrong getter, such as getInt on
     * a stored string, throws ClassCastException.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getter right after sees the new value without the caller waiting on disk.
        editor.apply();
    }

    private String text(String key) {
        // A key that was never stored gives null.
        return preferences.getString(key, null);
    }

    private int number(String key) {
        // A key that was never stored gives 0, which looks the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    private boolean flag(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /** The server address; AppConfig.baseUrl until one is stored. */
    public String getBaseUrl() {
        return preferences.getString("base_url", AppConfig.baseUrl);
    }

    public void setBaseUrl(String baseUrl) {
        put("base_url", baseUrl);
    }

    /** Where the server's relative image paths are fetched from; the server itself until one is stored. */
    public String getImageBaseUrl() {
        // The fallback goes through getBaseUrl: with nothing stored both give AppConfig.baseUrl,
        // and storing only base_url moves the image address with it.
        return preferences.getString("image_base_url", getBaseUrl());
    }

    public void setImageBaseUrl(String imageBaseUrl) {
        put("image_base_url", imageBaseUrl);
    }

    /** The base of the Google web services (geocode, directions, distance matrix). */
    public String getGoogleApiUrl() {
        return preferences.getString("google_api_url", "https://maps.googleapis.com/maps/");
    }

    public void setGoogleApiUrl(String googleApiUrl) {
        put("google_api_url", googleApiUrl);
    }

    /** The socket.io server (pushes); the server itself until one is stored. */
    public String getSocketUrl() {
        // This uses the same chain as the image address, so storing base_url alone also moves the
        // socket address.
        return preferences.getString("socket_url", getBaseUrl());
    }

    public void setSocketUrl(String socketUrl) {
        put("socket_url", socketUrl);
    }

    /** Ends the session: the provider's values go, the device's settings stay. */
    public void clearSession() {
        // All removals share one editor and one apply, so the keys go together. Keys outside the
        // list, such as base_url, device_token, language_code, trip_alert, the sound switches and
        // the admin settings, survive a sign-out.
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : new String[]{"provider_id", "session_token", "firebase_token", "first_name", "last_name",
                "email", "phone", "country_code", "address", "bio", "zip_code", "picture", "login_type",
                "social_unique_id", "referral_code", "referral_status", "document_status", "edit_lock_flag",
                "is_provider_online", "trip_id", "saved_state", "currency_code"}) {
            editor.remove(key);
        }
        editor.apply();
    }

    // Session
    public String getProviderId() {
        return text("provider_id");
    }

    public void setProviderId(String value) {
        put("provider_id", value);
    }

    public String getSessionToken() {
        // Null when no one has signed in, and again after clearSession.
        return text("session_token");
    }

    public void setSessionToken(String value) {
        put("session_token", value);
    }

    public String getDeviceToken() {
        // Unlike the other text getters, this one has a non-null default, and clearSession leaves
        // device_token in place.
        return preferences.getString("device_token", "");
    }

    public String getFirebaseToken() {
        return text("firebase_token");
    }

    public void setFirebaseToken(String value) {
        put("firebase_token", value);
    }

    // Provider profile
    public String getFirstName() {
        return text("first_name");
    }

    public void setFirstName(String value) {
        put("first_name", value);
    }

    public String getLastName() {
        return text("last_name");
    }

    public void setLastName(String value) {
        put("last_name", value);
    }

    public String getEmail() {
        return text("email");
    }

    public void setEmail(String value) {
        put("email", value);
    }

    public String getPhone() {
        return text("phone");
    }

    public void setPhone(String value) {
        put("phone", value);
    }

    public String getCountryCode() {
        return text("country_code");
    }

    public void setCountryCode(String value) {
        put("country_code", value);
    }

    public String getAddress() {
        return text("address");
    }

    public void setAddress(String value) {
        put("address", value);
    }

    public String getBio() {
        return text("bio");
    }

    public void setBio(String value) {
        put("bio", value);
    }

    public String getZipCode() {
        return text("zip_code");
    }

    public void setZipCode(String value) {
        put("zip_code", value);
    }

    public String getPictureUrl() {
        return text("picture");
    }

    public void setPictureUrl(String value) {
        put("picture", value);
    }

    /** How the provider signed in: "manual", "facebook" or "google". */
    public String getLoginType() {
        return text("login_type");
    }

    public void setLoginType(String value) {
        put("login_type", value);
    }

    public String getSocialUniqueId() {
        return text("social_unique_id");
    }

    public void setSocialUniqueId(String value) {
        put("social_unique_id", value);
    }

    public String getCurrencyCode() {
        return text("currency_code");
    }

    public void setCurrencyCode(String value) {
        put("currency_code", value);
    }

    public String getReferralCode() {
        return text("referral_code");
    }

    public void setReferralCode(String value) {
        put("referral_code", value);
    }

    public int getReferralStatus() {
        // Stored as an int, so it reads 0 when never stored or after clearSession.
        return number("referral_status");
    }

    public void setReferralStatus(int value) {
        put("referral_status", value);
    }

    public int getDocumentStatus() {
        return number("document_status");
    }

    public void setDocumentStatus(int value) {
        put("document_status", value);
    }

    /** 1 keeps the provider's documents and details read-only. */
    public int getEditLockFlag() {
        // clearSession removes it, so a new session reads 0 until the flag is stored again.
        return number("edit_lock_flag");
    }

    public void setEditLockFlag(int value) {
        put("edit_lock_flag", value);
    }

    // Provider state
    public int getIsProviderOnline() {
        // Reads is_provider_online, the key that setAvailability writes.
        return number("is_provider_online");
    }

    /**
     * Writes is_provider_online, so getIsProviderOnline returns this value.
     */
    public void setAvailability(int value) {
        put("is_provider_online", value);
    }

    public int getSavedState() {
        // 0 when no state is saved, which includes after clearSession.
        return number("saved_state");
    }

    public void putSavedState(int value) {
        put("saved_state", value);
    }

    public String getTripId() {
        return text("trip_id");
    }

    public void setTripId(String value) {
        put("trip_id", value);
    }

    public boolean isTripAlertShown() {
        // Shares the key trip_alert with setTripAlertEnabled. clearSession does not remove it, so
        // it outlives a sign-out.
        return flag("trip_alert", false);
    }

    public void setTripAlertEnabled(boolean value) {
        put("trip_alert", value);
    }

    public boolean isLaunchedFromRequest() {
        // launched_from_request is not in the clearSession list either.
        return flag("launched_from_request", false);
    }

    public void setLaunchedFromRequest(boolean value) {
        put("launched_from_request", value);
    }

    public void setTripScreenVisible(boolean value) {
        put("trip_screen_visible", value);
    }

    public void putIsMainScreenVisible(boolean value) {
        put("main_screen_visible", value);
    }

    public boolean hasLocationUniqueId() {
        // Needed because getLocationUniqueId gives 0 for an absent key; only this check tells a
        // stored 0 from no value.
        return preferences.contains("location_unique_id");
    }

    public int getLocationUniqueId() {
        return number("location_unique_id");
    }

    // Admin settings
    public String getPlacesApiKey() {
        // Admin settings are not in the clearSession list, so they stay after a sign-out.
        return text("places_api_key");
    }

    public void setPlacesApiKey(String value) {
        put("places_api_key", value);
    }

    public String getGoogleServerKey() {
        return text("google_server_key");
    }

    public void setGoogleServerKey(String value) {
        put("google_server_key", value);
    }

    public String getStripePublishableKey() {
        return text("stripe_publishable_key");
    }

    public void setStripePublishableKey(String value) {
        put("stripe_publishable_key", value);
    }

    public boolean isSocialLoginEnabled() {
        // Each admin switch reads false until a value is stored.
        return flag("social_login", false);
    }

    public void setSocialLoginEnabled(boolean value) {
        put("social_login", value);
    }

    public boolean isReferralEnabled() {
        return flag("referral", false);
    }

    public void setReferralEnabled(boolean value) {
        put("referral", value);
    }

    public boolean isPathDrawEnabled() {
        return flag("path_draw", false);
    }

    public void setPathDrawEnabled(boolean value) {
        put("path_draw", value);
    }

    public boolean isCallMaskingEnabled() {
        return flag("call_masking", false);
    }

    public void setCallMaskingEnabled(boolean value) {
        put("call_masking", value);
    }

    public boolean isShowEstimation() {
        return flag("show_estimation", false);
    }

    public void setShowEstimation(boolean value) {
        put("show_estimation", value);
    }

    public boolean isPhoneVerificationRequired() {
        return flag("phone_verification", false);
    }

    public void setPhoneVerificationRequired(boolean value) {
        put("phone_verification", value);
    }

    public int getPhoneMinLength() {
        // 0 when not stored. With min and max both 0, DialogUtils.isValidPhone accepts only an
        // empty string, since any digit makes the length exceed 0.
        return number("phone_min_length");
    }

    public void setPhoneMinLength(int value) {
        put("phone_min_length", value);
    }

    public int getPhoneMaxLength() {
        return number("phone_max_length");
    }

    public void setPhoneMaxLength(int value) {
        put("phone_max_length", value);
    }

    public String getAdminEmail() {
        return text("admin_email");
    }

    public void setAdminEmail(String value) {
        put("admin_email", value);
    }

    public String getAdminPhone() {
        return text("admin_phone");
    }

    public void setAdminPhone(String value) {
        put("admin_phone", value);
    }

    // Device settings
    public String getLanguageCode() {
        // Null until stored; clearSession keeps it.
        return text("language_code");
    }

    public void setLanguageCode(String value) {
        put("language_code", value);
    }

    public boolean isRequestSoundEnabled() {
        // The sound switches default to true, unlike the other switches, so the sounds play until
        // they are turned off.
        return flag("request_sound", true);
    }

    public void setRequestSoundEnabled(boolean value) {
        put("request_sound", value);
    }

    public boolean isPickUpSoundEnabled() {
        return flag("pick_up_sound", true);
    }

    public void setPickUpSoundEnabled(boolean value) {
        put("pick_up_sound", value);
    }

    public boolean isPushNotificationSoundEnabled() {
        return flag("push_notification_sound", true);
    }

    public void setPushNotificationSoundEnabled(boolean value) {
        put("push_notification_sound", value);
    }

    public boolean isHeatMapEnabled() {
        // Defaults to false, so the heat map stays off until it is turned on.
        return flag("heat_map", false);
    }

    public void setHeatMapEnabled(boolean value) {
        put("heat_map", value);
    }
}
