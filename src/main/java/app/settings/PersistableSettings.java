/*
 * getInstance creates an instance for the context that ContextProvider gives and makes a new one
 * when that context changes. put stores each value under the type it has. Values in the
 * preferences survive a new instance. The session id, feature rules and listener live only in the
 * current instance, so replacing it resets all three.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import core.ContextProvider;
import core.Feature;
import model.SettingsListener;
import rules.FeatureRule;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * The settings SettingsManager keeps across launches, in the app's private preferences. There is
 * none (getInstance is null) until the SDK has a context. A getter reads what its setter wrote,
 * under the setter's name where the two differ (setApiKey/getAppToken, setDisplayLabel/
 * getDisplayName, setEndpoint/getServerUrl, setUserUuid/getUserId, setAppVersion/getVersionName).
 */
public class PersistableSettings {

    private static final String PREFS = "sdk_settings";
    /**
     * getConfigStoreJson also reads this key without needing an instance.
     */
    private static final String CONFIG = "config_json";
    private static PersistableSettings instance;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * A new UUID for each instance, so a new instance started by a context change also starts a
     * new session id.
     */
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * Kept only in memory, so a new instance starts with no rules.
     */
    private final Map<Feature, FeatureRule> featureRules = new EnumMap<>(Feature.class);
    private SettingsListener listener;

    private PersistableSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the first run writes start_time; later instances keep it until reset removes it.
        if (!prefs.contains("start_time")) prefs.edit().putLong("start_time", System.currentTimeMillis()).apply();
    }

    public static synchronized PersistableSettings getInstance() {
        Context context = ContextProvider.getContext();
        // The contexts are compared by reference, so a different Context object replaces the
        // instance and loses its listener and rules.
        if (context != null && (instance == null || instance.context != context)) {
            instance = new PersistableSettings(context);
        }
        // Null whenever there is no context, even if an instance made earlier exists.
        return context == null ? null : instance;
    }

    public static String getConfigStoreJson(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CONFIG, "{}");
    }

    /**
     * A Boolean, Long or Integer is stored under its own type, and anything else is stored as a
     * String. A null value fails every instanceof test, and putString with null removes the key,
     * so setEndpoint(null) makes getServerUrl return null again.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else editor.putString(key, (String) value);
        // apply writes in the background, while reads from these preferences see the value at
        // once.
        editor.apply();
    }

    public String getAppToken() {
        return prefs.getString("app_token", "");
    }

    public String getUserData() {
        return prefs.getString("user_data", "");
    }

    public String getDisplayName() {
        return prefs.getString("display_name", "");
    }

    /**
     * Taken from the context, not from the preferences.
     */
    public String getBundleId() {
        return context.getPackageName();
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This getter returns null when the value was never set, where most other string getters here
     * return an empty string.
     */
    public String getSdkRegion() {
        return prefs.getString("sdk_region", null);
    }

    public String getServerUrl() {
        return prefs.getString("server_url", null);
    }

    public String getSessionLabel() {
        return prefs.getString("session_label", "");
    }

    public String getConfigJson() {
        return prefs.getString(CONFIG, "{}");
    }

    public String getUserId() {
        return prefs.getString("user_uuid", null);
    }

    public String getLocalePath() {
        return prefs.getString("locale_path", "");
    }

    public String getVersionName() {
        try {
            // A stored app_version wins; without one, the installed package's versionName is used.
            return prefs.getString("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, only the stored value or null is left.
            return prefs.getString("app_version", null);
        }
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean("privacy_accepted", false);
    }

    public boolean isCrashAllowed() {
        return prefs.getBoolean("crash_allowed", true);
    }

    public boolean isAutoReport() {
        return prefs.getBoolean("auto_report", true);
    }

    public boolean isDebugLogging() {
        return prefs.getBoolean("debug_logging", true);
    }

    public boolean isAutoSync() {
        return prefs.getBoolean("auto_sync", true);
    }

    public boolean isSyncEnabled() {
        return prefs.getBoolean("sync_enabled", true);
    }

    public boolean isUploadAllowed() {
        return prefs.getBoolean("upload_allowed", true);
    }

    public boolean isShowBackground() {
        return prefs.getBoolean("show_background", false);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public boolean isTrackingEnabled() {
        return prefs.getBoolean("tracking_enabled", true);
    }

    public boolean isInBackground() {
        return prefs.getBoolean("in_background", false);
    }

    public boolean isUserEnabled() {
        return prefs.getBoolean("user_enabled", false);
    }

    public boolean isScreenshotsEnabled() {
        return prefs.getBoolean("screenshots_enabled", true);
    }

    /**
     * The key is "feature_" plus the name, the same key setFeatureEnabled writes: name "x" gives
     * "feature_x".
     */
    public boolean isFeatureEnabled(String featureName, boolean defaultValue) {
        return prefs.getBoolean("feature_" + featureName, defaultValue);
    }

    public boolean isNetworkAvailable() {
        // A null network info means no active network, which counts as unavailable.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public long getStartTime() {
        // Unset, this is the current time, so the time elapsed since start comes out as 0.
        return prefs.getLong("start_time", System.currentTimeMillis());
    }

    public long getLastCrashTime() {
        // -1 means no crash has been recorded.
        return prefs.getLong("last_crash_time", -1);
    }

    public long getLastActivityTime() {
        return prefs.getLong("last_activity_time", 0);
    }

    public long getLastUpdate() {
        return prefs.getLong("last_update", -1);
    }

    public long getUploadCount() {
        return prefs.getLong("upload_count", 0);
    }

    public long getLastSyncTime() {
        // Unset, this is the current time, so the last sync counts as just now.
        return prefs.getLong("last_sync_time", System.currentTimeMillis());
    }

    public int getSyncIntervalMinutes() {
        // 1440 minutes is 24 hours.
        return prefs.getInt("sync_interval_minutes", 1440);
    }

    public int getIntOrDefault(int defaultValue) {
        // Reads the "ttl" entry, or returns the caller's default.
        return prefs.getInt("ttl", defaultValue);
    }

    public int getSampleCount() {
        return prefs.getInt("sample_count", 0);
    }

    public int getErrorCount() {
        // -1 means no count has been stored.
        return prefs.getInt("error_count", -1);
    }

    public int getAttemptCount() {
        return prefs.getInt("attempt_count", 0);
    }

    public FeatureRule getFeatureRule(Feature feature) {
        FeatureRule rule = featureRules.get(feature);
        // A missing rule gives a new FeatureRule that is not stored, so changes to it are lost;
        // applyFeatureRule is the way to keep a rule.
        return rule != null ? rule : new FeatureRule();
    }

    public void applyFeatureRule(Feature feature, FeatureRule rule) {
        // Replaces any rule held for the same feature.
        featureRules.put(feature, rule);
    }

    public SettingsListener getListener() {
        return listener;
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    public void setUserData(String s) {
        put("user_data", s);
    }

    public void setDisplayLabel(String s) {
        put("display_name", s);
    }

    public void setLogPath(String s) {
        put("log_path", s);
    }

    public void setEndpoint(String s) {
        put("server_url", s);
    }

    public void setApiKey(String s) {
        put("app_token", s);
    }

    public void setAppVersion(String s) {
        put("app_version", s);
    }

    public void setUserUuid(String s) {
        put("user_uuid", s);
    }

    public void setCountryCode(String s) {
        put("country_code", s);
    }

    public void setDeviceName(String s) {
        put("device_name", s);
    }

    public void setSnapshot(String s) {
        put("snapshot", s);
    }

    public void setProjectId(String s) {
        put("project_id", s);
    }

    public void setDiagnosticsEnabled(boolean b) {
        put("diagnostics_enabled", b);
    }

    public void setShakeEnabled(boolean b) {
        put("shake_enabled", b);
    }

    public void setScreenshotsEnabled(boolean b) {
        put("screenshots_enabled", b);
    }

    public void setVideoEnabled(boolean b) {
        put("video_enabled", b);
    }

    public void setFirstLaunch(boolean b) {
        put("first_launch", b);
    }

    public void setEnabled(boolean b) {
        put("enabled", b);
    }

    public void setPreview(boolean b) {
        put("preview", b);
    }

    public void setLocked(boolean b) {
        put("locked", b);
    }

    public void setTrackingEnabled(boolean b) {
        put("tracking_enabled", b);
    }

    public void setFeatureEnabled(String featureName, boolean b) {
        put("feature_" + featureName, b);
    }

    public void setBatchSize(long l) {
        put("batch_size", l);
    }

    public void setTimeout(long l) {
        put("timeout", l);
    }

    public void setSessionTimeout(long l) {
        put("session_timeout", l);
    }

    public void setSessionTtl(long l) {
        put("session_ttl", l);
    }

    public void setMinInterval(long l) {
        put("min_interval", l);
    }

    public void setMaxCacheAge(long l) {
        put("max_cache_age", l);
    }

    public void setCacheSize(int i) {
        put("cache_size", i);
    }

    public void setMaxItems(int i) {
        put("max_items", i);
    }

    public void setMaxThreads(int i) {
        put("max_threads", i);
    }

    /**
     * Forgets every stored setting.
     */
    public void reset() {
        // Also removes start_time and config_json. The session id, feature rules and listener are
        // held in memory and stay.
        prefs.edit().clear().apply();
    }

    /**
     * Drops the cached remote configuration.
     */
    public void clearCache() {
        // getConfigJson and getConfigStoreJson then return "{}".
        prefs.edit().remove(CONFIG).apply();
    }
}
