/*
 * Gives callers one entry point for reading and changing settings, and forwards each call to one
 * of two backing singletons. Before each use of the PersistableSettings instance the code checks
 * that it exists; if it does not, getters return a fixed fallback and setters do nothing, so
 * settings can be queried before that store is ready. Calls to SettingsStore go straight through,
 * because that in-memory store creates itself on first use. Several methods forward to a store
 * member with a different name, so the method body, not the method name, decides which value is
 * read or written.
 */
package app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.instabug.library.Platform;

import config.Config;
import config.ConfigParser;

import core.ColorTheme;
import core.ExtrasConfig;
import core.Feature;
import core.FeatureManager;
import core.RequestHelper;
import core.UserAttributes;

import environment.Environment;

import logging.Logger;

import model.SettingsListener;
import model.StorageConfig;

import rules.FeatureRule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import ui.AppearanceSettings;
import ui.DisplaySettings;

public class SettingsManager {

    private boolean initialized = false;

    private static SettingsManager instance;

    /**
     * Synchronized so that concurrent first calls create a single instance; every later call still
     * takes the class lock.
     */
    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }


    /**
     * Fixed answer: returns false no matter what is stored.
     */
    public static boolean isLegacyMode() {
        return false;
    }

    public RequestHelper getRequestHelper() {
        return SettingsStore.getInstance().getRequestHelper();
    }

    public void setRequestFilter(RequestHelper requestHelper) {
        SettingsStore.getInstance().setRequestHelper(requestHelper);
    }

    /**
     * Reads the token from persisted settings, while setAppToken writes SettingsStore's token
     * field, which getToken returns, so these are two separate values; empty string when persisted
     * settings are absent.
     */
    public static String getAppToken() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().getAppToken();
        }
        return "";
    }

    public void setAppToken(String appToken) {
        SettingsStore.getInstance().setToken(appToken);
    }

    /**
     * Without persisted settings, privacy counts as not accepted.
     */
    public static boolean isPrivacyAccepted() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isPrivacyAccepted();
        }
        return false;
    }

    /**
     * True when persisted settings are absent; isDebugLogging, isAutoSync and isSyncEnabled use
     * the same true fallback.
     */
    public static boolean isScreenshotsEnabled() {
        return PersistableSettings.getInstance() == null || PersistableSettings.getInstance().isScreenshotsEnabled();
    }

    /**
     * Crashes count as allowed when persisted settings are absent.
     */
    public boolean isCrashAllowed() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isCrashAllowed();
        }
        return true;
    }

    /**
     * User data is returned only when FeatureManager reports USER_DATA as ENABLED and persisted
     * settings exist; any other combination yields the empty string.
     */
    public String getUserDataString() {
        String userDataString = "";

        if (FeatureManager.getInstance().getFeatureState(Feature.USER_DATA) == Feature.State.ENABLED) {
            if (PersistableSettings.getInstance() != null) {
                userDataString = PersistableSettings.getInstance().getUserData();
            }
        }

        return userDataString;
    }

    public void setUserData(String userData) {
        if (PersistableSettings.getInstance() == null) return;
        PersistableSettings.getInstance().setUserData(userData);
    }

    public boolean isAutoReport() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isAutoReport();
        }
        return true; // as a default
    }

    /**
     * Without persisted settings this falls back to the current time, so repeated calls then
     * return different values.
     */
    public long getStartTime() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getStartTime() : System.currentTimeMillis();
    }

    public String getDisplayName() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getDisplayName() : "";
    }

    public void setDisplayLabel(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setDisplayLabel(s);
        }
    }

    public String getBundleId() {
        // Falls back to null, unlike getDisplayName, which falls back to an empty string, so
        // callers must handle null here.
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getBundleId() : null;
    }

    public String getVersionName() {
        // Falls back to a hard-coded version string when persisted settings are absent.
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getVersionName() : "10.13.0";
    }

    public String getAppName() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getAppName() : null;
    }

    public void setBatchSize(long b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setBatchSize(b);
        }
    }

    public void setDiagnosticsEnabled(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setDiagnosticsEnabled(b);
        }
    }

    /**
     * Static and context-based: it fetches raw config JSON through a static PersistableSettings
     * call that needs no instance, then parses it with ConfigParser.
     */
    public static Config getConfigStore(Context context) {
        return ConfigParser.parse(PersistableSettings.getConfigStoreJson(context));
    }

    public boolean isDebugLogging() {
        return PersistableSettings.getInstance() == null || PersistableSettings.getInstance().isDebugLogging();
    }

    public String getSessionId() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().getSessionId();
        }
        return "";
    }

    public Feature.State getFeatureStatus() {
        return SettingsStore.getInstance().getFeatureStatus();
    }

    /**
     * Returns SettingsStore's offline flag.
     */
    public boolean isAdvancedMode() {
        return SettingsStore.getInstance().isOffline();
    }

    public void setLogPath(String logPath) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setLogPath(logPath);
        }
    }

    public void setTimeout(long timeout) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setTimeout(timeout);
        }
    }

    /**
     * Writes the flag in SettingsStore, but only when the persisted settings instance exists;
     * setSilent writes the same flag with no such condition, and isCrashRecorded reads it.
     */
    public void setSilentMode(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            SettingsStore.getInstance().setSilentMode(b);
        }
    }

    public boolean isAutoSync() {
        return PersistableSettings.getInstance() == null || PersistableSettings.getInstance().isAutoSync();
    }

    /**
     * -1 signals that no persisted settings exist.
     */
    public long getLastCrashTime() {
        return PersistableSettings.getInstance() == null ? -1 : PersistableSettings.getInstance().getLastCrashTime();
    }

    public boolean isSyncEnabled() {
        return PersistableSettings.getInstance() == null || PersistableSettings.getInstance().isSyncEnabled();
    }

    public void setEndpoint(String endpoint) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setEndpoint(endpoint);
        }
    }

    public void setCacheSize(int maxSize) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setCacheSize(maxSize);
        }
    }

    public String getSdkRegion() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().getSdkRegion();
        }
        return null;
    }

    /**
     * Writes SettingsStore's synced flag, the same flag isSyncRequired returns.
     */
    public void setBetaVersion(boolean isBeta) {
        SettingsStore.getInstance().setSynced(isBeta);
    }

    /**
     * Writes captureEnabled, which starts as true in the store and is read back by isLogEnabled.
     */
    public void setLogEnabled(boolean b) {
        SettingsStore.getInstance().setCaptureEnabled(b);
    }

    public boolean isLogEnabled() {
        return SettingsStore.getInstance().isCaptureEnabled();
    }

    public boolean isVerbose() {
        return SettingsStore.getInstance().isVerbose();
    }

    /**
     * Writes the store's audioEnabled flag, which isAnonymousUser reads back.
     */
    public void setDebugMode(boolean debugEnabled) {
        SettingsStore.getInstance().setAudioEnabled(debugEnabled);
    }

    /**
     * Reads the store's dataLoaded flag, which setNightMode writes.
     */
    public boolean isDebugEnabled() {
        if (SettingsStore.getInstance() != null) {
            return SettingsStore.getInstance().isDataLoaded();
        }
        return false;
    }

    @Platform
    public int getPlatformCode() {
        return SettingsStore.getInstance().getPlatformCode();
    }

    /**
     * Reads the store's autoSync flag, which setConfirmEnabled writes.
     */
    public boolean isTemporaryMode() {
        return SettingsStore.getInstance().isAutoSync();
    }

    public boolean isCrashRecorded() {
        return SettingsStore.getInstance().isSilentMode();
    }

    public boolean isUserTracking() {
        return SettingsStore.getInstance().isUserTracking();
    }

    /**
     * Writes the store's userTracking flag, which isUserTracking reads.
     */
    public void setAutoCapture(boolean b) {
        SettingsStore.getInstance().setUserTracking(b);
    }

    public void setSilent(boolean b) {
        SettingsStore.getInstance().setSilentMode(b);
    }

    public String getToken() {
        return SettingsStore.getInstance().getToken();
    }

    /**
     * The fallback of 1440 minutes equals 24 hours.
     */
    public int getSyncIntervalMinutes() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getSyncIntervalMinutes() : 1440; // default value
    }

    /**
     * The argument serves two roles: it is returned unchanged when persisted settings are absent,
     * and otherwise it is passed to the persisted lookup.
     */
    public int getIntOrDefault(int ttl) {
        return PersistableSettings.getInstance() == null ? ttl : PersistableSettings.getInstance().getIntOrDefault(ttl);
    }

    @Deprecated
    public void setSessionTimeout(long ttl) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setSessionTimeout(ttl);
        }
    }

    public void setShakeEnabled(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setShakeEnabled(b);
        }
    }

    /**
     * A fresh default FeatureRule is returned when persisted settings are absent or feature is
     * null, so the persisted lookup never receives null.
     */
    public FeatureRule getFeatureRule(Feature feature) {
        FeatureRule defaultRule = new FeatureRule();
        return PersistableSettings.getInstance() != null && feature != null ? PersistableSettings.getInstance().getFeatureRule(feature) : defaultRule;
    }

    public String getServerUrl() {
        if (PersistableSettings.getInstance() == null) return null;
        return PersistableSettings.getInstance().getServerUrl();
    }

    /**
     * Uploads count as allowed when persisted settings are absent.
     */
    public boolean isUploadAllowed() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isUploadAllowed();
        }
        return true;
    }

    public boolean isShowBackground() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isShowBackground();
        }
        return false;
    }

    /**
     * Reads the store's audioEnabled flag, which setDebugMode writes.
     */
    public boolean isAnonymousUser() {
        return SettingsStore.getInstance().isAudioEnabled();
    }

    public void setApiKey(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setApiKey(s);
        }
    }

    /**
     * Stores the value as the store's primary color and then resets AppearanceSettings;
     * setPrimaryColor writes the same field but skips the reset and runs only when persisted
     * settings exist.
     */
    @SuppressLint("NULL_DEREFERENCE")
    public void setColorMode(int colorTheme) {
        SettingsStore.getInstance().setPrimaryColor(colorTheme);
        AppearanceSettings.getInstance().reset();

    }

    public ColorTheme getColorTheme() {
        return SettingsStore.getInstance().getColorTheme();
    }

    /**
     * Returns the store's secondaryColor value; the store has no setter for it, so the value keeps
     * its field initializer.
     */
    public int getMaxRetryCount() {
        return SettingsStore.getInstance().getSecondaryColor();
    }

    public int getPrimaryColor() {
        return SettingsStore.getInstance().getPrimaryColor();
    }

    /**
     * Joins the store's tags with a comma and a space; for example, ["a", "b", "c"] gives "a, b,
     * c", and a single tag "a" gives "a".
     */
    public String getTagsString() {
        StringBuilder tagsString = new StringBuilder();
        ArrayList<String> tags = SettingsStore.getInstance().getTags();
        // A null or empty list leaves the builder empty, so the result is "".
        if (tags != null && tags.size() > 0) {
            for (int i = 0, labelFiltersSize = tags.size(); i < labelFiltersSize; i++) {
                tagsString.append(tags.get(i));
                // The separator is added only between items, never after the last one.
                if (i != labelFiltersSize - 1) {
                    tagsString.append(", ");
                }
            }
        }

        return tagsString.toString();
    }

    /**
     * Returns the store's own list rather than a copy, so any change the caller makes alters the
     * stored tags.
     */
    public ArrayList<String> getTags() {
        return SettingsStore.getInstance().getTags();
    }

    /**
     * Returns the store's weakly keyed view set itself, so views can disappear from it once they
     * are garbage-collected.
     */
    public Collection<View> getViews() {
        return SettingsStore.getInstance().getViews();
    }

    public void setScreenshotsEnabled(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setScreenshotsEnabled(b);
        }
    }

    public void setVideoEnabled(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setVideoEnabled(b);
        }
    }

    /**
     * Persists under feature.name(), the same key updateFeatureState queries; the debug log line
     * is written only when the save actually runs, and a null feature throws at name().
     */
    public void setFeatureEnabled(Feature feature, boolean enabled) {
        if (PersistableSettings.getInstance() != null) {
            Logger.logDebug("Core-SettingManager", "Saving feature: " + feature + " enabled state to " + enabled);
            PersistableSettings.getInstance().setFeatureEnabled(feature.name(), enabled);
        }
    }

    public void setListener(SettingsListener listener) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setListener(listener);
        }
    }

    public void setFirstLaunch(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setFirstLaunch(b);
        }
    }

    public int getMaxCount() {
        return SettingsStore.getInstance().getMaxCount();
    }

    public void setAppVersion(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setAppVersion(s);
        }
    }

    public boolean isFirstLaunch() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isFirstLaunch();
        }
        return true;
    }

    public void setUserUuid(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setUserUuid(s);
        }
    }

    /**
     * Writes the store's autoSync flag, which isTemporaryMode reads.
     */
    public void setConfirmEnabled(boolean b) {
        SettingsStore.getInstance().setAutoSync(b);
    }

    public String getSessionLabel() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().getSessionLabel();
        }
        return "";
    }

    public static void setEnabled(boolean enabled) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setEnabled(enabled);
        }
    }


    /**
     * Without persisted settings the literal "{}" is parsed, so the result comes from an empty
     * JSON object and is not skipped.
     */
    public Config getConfigJson() {
        return ConfigParser.parse(PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getConfigJson() : "{}");
    }

    /**
     * Session duration is kept in the store's timestamp field, which setSessionDuration writes.
     */
    public long getSessionDuration() {
        return SettingsStore.getInstance().getTimestamp();
    }

    public void setSessionDuration(long duration) {
        SettingsStore.getInstance().setTimestamp(duration);
    }

    public void setSessionTtl(long ttl) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setSessionTtl(ttl);
        }
    }

    /**
     * Reads the store's recording flag, which setCacheEnabled writes.
     */
    public boolean isCacheValid() {
        return SettingsStore.getInstance().isRecording();
    }

    public boolean getInitialized() {
        return initialized;
    }

    /**
     * Reads the store's synced flag, which setBetaVersion writes.
     */
    public boolean isSyncRequired() {
        return SettingsStore.getInstance().isSynced();
    }

    /**
     * Wraps the persisted millisecond value in a Date; without persisted settings it returns the
     * epoch, new Date(0).
     */
    public Date getLastActivityDate() {
        if (PersistableSettings.getInstance() != null) {
            return new Date(PersistableSettings.getInstance().getLastActivityTime());
        } else {
            return new Date(0);
        }
    }

    public boolean isTrackingEnabled() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isTrackingEnabled();
        }
        return true;
    }

    public long getLastUpdate() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getLastUpdate() : -1;
    }

    public SettingsListener getListener() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getListener() : null;
    }

    @Deprecated
    public long getUploadCount() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getUploadCount() : 0;
    }

    public void setMinInterval(long timeout) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setMinInterval(timeout);
        }
    }

    public void setCountryCode(String countryCode) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setCountryCode(countryCode);
        }
    }

    public void setMaxCacheAge(long maxCacheAge) {
        if (PersistableSettings.getInstance() == null) return;
        PersistableSettings.getInstance().setMaxCacheAge(maxCacheAge);
    }

    public void setMaxItems(int maxItems) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setMaxItems(maxItems);
        }
    }

    public boolean isInBackground() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isInBackground();
        } else {
            return false;
        }
    }

    public void reset() {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().reset();
        }
    }

    /**
     * Returns the store's timeout field, which starts at its initializer and has no setter in the
     * store.
     */
    public int getRetryCount() {
        return SettingsStore.getInstance().getTimeout();
    }

    public void setPreview(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setPreview(b);
        }
    }

    public boolean isUserEnabled() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isUserEnabled();
        }
        return false;
    }

    public void setLocked(boolean isLocked) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setLocked(isLocked);
        }
    }

    /**
     * Writes overrideLocale, which resolveLocale checks before anything else.
     */
    public void setSdkLocale(Locale locale) {
        SettingsStore.getInstance().setOverrideLocale(locale);
    }

    /**
     * Writes sdkLocale, the value getLocale returns; it plays no part in resolveLocale.
     */
    public void setLocale(Locale locale) {
        SettingsStore.getInstance().setSdkLocale(locale);
    }

    public void setDeviceName(String deviceName) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setDeviceName(deviceName);
        }
    }

    public String getUserId() {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().getUserId();
        }
        return null;
    }

    public void setSnapshot(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setSnapshot(s);
        }
    }

    /**
     * Writes the store's dataLoaded flag, which isDebugEnabled reads.
     */
    public void setNightMode(boolean isNightMode) {
        if (SettingsStore.getInstance() != null) {
            SettingsStore.getInstance().setDataLoaded(isNightMode);
        }
    }

    /**
     * Falls back to the current time, like getStartTime, when persisted settings are absent.
     */
    public long getLastSyncTime() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getLastSyncTime() : System.currentTimeMillis();
    }

    public void clearCache() {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().clearCache();
        }
    }

    public void setTrackingEnabled(boolean b) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setTrackingEnabled(b);
        }
    }

    /**
     * Writes the store's cacheEnabled flag, which isCapturing reads.
     */
    public void setExperimental(boolean enabled) {
        SettingsStore.getInstance().setCacheEnabled(enabled);
    }

    /**
     * Writes the store's recording flag, which isCacheValid reads; cacheEnabled is changed by
     * setExperimental instead.
     */
    public void setCacheEnabled(boolean enabled) {
        SettingsStore.getInstance().setRecording(enabled);
    }

    /**
     * The store keeps at most three labels and ignores any uri that MediaUtils.isWithinLimit
     * rejects.
     */
    public void addUriLabel(Uri uri, String label) {
        SettingsStore.getInstance().addUriLabel(uri, label);
    }

    public Locale getLocale() {
        return SettingsStore.getInstance().getSdkLocale();
    }

    /**
     * Resolution order is the override locale, then the context configuration, then the JVM
     * default.
     */
    public Locale getResolvedLocale(Context context) {
        return SettingsStore.getInstance().resolveLocale(context);
    }

    public StorageConfig.Policy getStoragePolicy() {
        return SettingsStore.getInstance().getStoragePolicy();
    }

    /**
     * Returns the store's featureFlags DisplaySettings object.
     */
    public DisplaySettings getCrashData() {
        return SettingsStore.getInstance().getFeatureFlags();
    }

    /**
     * Writes the store's verbose flag, which starts as true and is read by isVerbose.
     */
    public void setAppSupport(boolean b) {
        SettingsStore.getInstance().setVerbose(b);
    }

    /**
     * Round-trips through the constant's string form, so it depends on toString yielding a name
     * that valueOf accepts; otherwise valueOf throws IllegalArgumentException.
     */
    public Environment getServerEnvironment() {
        return Environment.valueOf(SettingsStore.getInstance().getServerEnvironment().toString());
    }

    /**
     * Asks persisted settings about feature.name(), passing isEnabled along, and maps true to
     * ENABLED and false to DISABLED; without persisted settings the result mirrors the argument,
     * so (any feature, true) gives ENABLED.
     */
    public Feature.State updateFeatureState(Feature feature, boolean isEnabled) {
        if (PersistableSettings.getInstance() != null) {
            return PersistableSettings.getInstance().isFeatureEnabled(feature.name(), isEnabled) ? Feature.State.ENABLED : Feature.State.DISABLED;
        }

        return isEnabled ? Feature.State.ENABLED : Feature.State.DISABLED;
    }

    /**
     * True when the feature's stored state (see FeatureManager) is ENABLED.
     */
    public static boolean isFeatureAvailable(Feature feature) {
        return FeatureManager.getInstance().getFeatureState(feature) == Feature.State.ENABLED;
    }

    /**
     * Writes to SettingsStore, but only while the persisted settings instance exists; unlike
     * setColorMode, it does not reset AppearanceSettings.
     */
    public void setPrimaryColor(int primaryColor) {
        if (PersistableSettings.getInstance() != null) {
            SettingsStore.getInstance().setPrimaryColor(primaryColor);
        }
    }

    public int getSampleCount() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getSampleCount() : 0;
    }

    /**
     * Falls back to -1, whereas getSampleCount and getAttemptCount fall back to 0.
     */
    public int getErrorCount() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getErrorCount() : -1;
    }

    public int getAttemptCount() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getAttemptCount() : 0;
    }

    public void applyFeatureRule(Feature feature, FeatureRule rule) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().applyFeatureRule(feature, rule);
        }
    }

    public void setMaxThreads(int maxThreads) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setMaxThreads(maxThreads);
        }
    }

    public ExtrasConfig getExtrasConfig() {
        return SettingsStore.getInstance().getExtraConfig();
    }

    public UserAttributes getUserAttributes() {
        return SettingsStore.getInstance().getUserAttributes();
    }

    public void setProjectId(String s) {
        if (PersistableSettings.getInstance() != null) {
            PersistableSettings.getInstance().setProjectId(s);
        }
    }

    /**
     * Returns the store's live insertion-ordered map, oldest entry first.
     */
    public LinkedHashMap<Uri, String> getUriLabels() {
        return SettingsStore.getInstance().getUriLabels();
    }

    /**
     * Reads the store's cacheEnabled flag, which setExperimental writes.
     */
    public boolean isCapturing() {
        return SettingsStore.getInstance().isCacheEnabled();
    }

    /**
     * Reports false when persisted settings are absent.
     */
    public boolean isNetworkAvailable() {
        return PersistableSettings.getInstance() != null && PersistableSettings.getInstance().isNetworkAvailable();
    }

    public String getLocalePath() {
        return PersistableSettings.getInstance() != null ? PersistableSettings.getInstance().getLocalePath() : "";
    }
}
