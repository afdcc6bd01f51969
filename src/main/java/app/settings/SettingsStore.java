/*
 * Holds runtime settings in memory in a lazily created singleton; every value starts from its
 * field initializer and lasts only as long as the process. SettingsManager reads and writes these
 * fields, and a few accessors are package-private, so only classes in app.settings can reach those
 * flags. Only getInstance is synchronized, and the collection getters return the live fields
 * rather than copies.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.instabug.library.Platform;

import core.ColorTheme;
import core.ExtrasConfig;
import core.Feature;
import core.RequestHelper;
import core.UserAttributes;

import environment.Environment;

import media.MediaUtils;

import model.StorageConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.WeakHashMap;

import ui.DisplaySettings;

public class SettingsStore {

    private static SettingsStore instance;

    private DisplaySettings featureFlags;
    private Locale sdkLocale;
    /**
     * When non-null, this takes precedence over the context locale in resolveLocale; sdkLocale is
     * a separate value that only getSdkLocale returns.
     */
    private Locale overrideLocale;
    private int primaryColor = -15893761;
    private int secondaryColor = -3815737;
    private ColorTheme colorTheme = ColorTheme.InstabugColorThemeLight;
    private Environment serverEnvironment = Environment.LIVE;
    private UserAttributes userAttributes;
    private StorageConfig.Policy storagePolicy;
    private boolean captureEnabled = true;
    private ExtrasConfig extraConfig;
    private int maxCount = -2;
    private long timestamp;
    private boolean autoSync = false;
    private boolean userTracking = false;
    private boolean silentMode = false;
    private boolean audioEnabled = false;
    private int timeout = 30000;
    private boolean verbose = true;
    private boolean offline = false;
    private boolean cacheEnabled = false;
    private boolean recording = false;
    private RequestHelper requestHelper;
    private Feature.State featureStatus = Feature.State.DISABLED;
    /**
     * Because the set is backed by a WeakHashMap, it holds no strong reference to a View, so an
     * entry drops out once the view is collected; like any set, it holds no duplicates.
     */
    private final Collection<View> views = Collections
            .newSetFromMap(new WeakHashMap<View, Boolean>());
    private boolean screenshotsEnabled = true;
    private String token = null;
    @Platform
    private int platformCode = 2;
    private boolean dataLoaded = false;
    /**
     * getTags returns this list itself, so changes made by callers show up here.
     */
    private ArrayList<String> tags = new ArrayList<>();
    // keeps at most 3 entries; the oldest one is evicted first
    private final LinkedHashMap<Uri, String> uriLabels = new LinkedHashMap<>(3);
    private boolean synced;

    /**
     * The constructor is private, so getInstance is the only way to obtain the store.
     */
    private SettingsStore() {
    }

    /**
     * Synchronized so that the first concurrent calls share a single instance.
     */
    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public LinkedHashMap<Uri, String> getUriLabels() {
        return uriLabels;
    }

    public void setRecording(boolean b) {
        this.recording = b;
    }

    public String getToken() {
        return token;
    }

    void setSynced(boolean synced) {
        this.synced = synced;
    }

    void setVerbose(boolean b) {
        this.verbose = b;
    }

    public DisplaySettings getFeatureFlags() {
        return this.featureFlags;
    }

    void setSilentMode(boolean b) {
        this.silentMode = b;
    }

    StorageConfig.Policy getStoragePolicy() {
        return storagePolicy;
    }

    public void setAutoSync(boolean b) {
        this.autoSync = b;
    }

    public UserAttributes getUserAttributes() {
        return userAttributes;
    }

    public ExtrasConfig getExtraConfig() {
        return extraConfig;
    }

    @Platform
    public int getPlatformCode() {
        return platformCode;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public Collection<View> getViews() {
        return views;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public ArrayList<String> getTags() {
        return this.tags;
    }

    public ColorTheme getColorTheme() {
        return colorTheme;
    }

    public Environment getServerEnvironment() {
        return serverEnvironment;
    }

    public boolean isUserTracking() {
        return userTracking;
    }

    public boolean isDataLoaded() {
        return this.dataLoaded;
    }

    public boolean isCaptureEnabled() {
        return this.captureEnabled;
    }

    public boolean isScreenshotsEnabled() {
        return this.screenshotsEnabled;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isRecording() {
        return recording;
    }

    boolean isSynced() {
        return this.synced;
    }

    boolean isVerbose() {
        return this.verbose;
    }

    boolean isSilentMode() {
        return this.silentMode;
    }

    public boolean isAutoSync() {
        return autoSync;
    }

    public boolean isOffline() {
        return offline;
    }

    /**
     * Falls back from the override locale to the first locale in the context configuration and,
     * when the context is null, to Locale.getDefault().
     */
    public Locale resolveLocale(Context appContext) {
        if (overrideLocale != null) {
            return overrideLocale;
        }

        // API level 24 and above exposes a locale list, so its first entry is used; older levels
        // read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (appContext != null) {
                return appContext.getResources().getConfiguration().getLocales().get(0);
            }
        } else {
            if (appContext != null) {
                return appContext.getResources().getConfiguration().locale;
            }

        }

        return Locale.getDefault();
    }

    public void setTimestamp(long time) {
        timestamp = time;
    }

    public void addUriLabel(Uri videoUri, String label) {
        // A uri that MediaUtils.isWithinLimit rejects with the argument 5.0 is dropped without
        // notice.
        if (uriLabels != null && MediaUtils.isWithinLimit(videoUri, 5.0)) {
            // Eviction happens only when the map is full and the key is new; with A, B, C stored,
            // adding D leaves B, C, D, while re-adding B only replaces its label and keeps its
            // position.
            if (uriLabels.size() == 3 && !uriLabels.containsKey(videoUri)) {
                // Key iteration follows insertion order, so the first key is the oldest entry.
                Uri firstUri = uriLabels.keySet().iterator().next();
                uriLabels.remove(firstUri);
            }
            uriLabels.put(videoUri, label);
        }
    }

    public void setRequestHelper(RequestHelper requestHelper) {
        this.requestHelper = requestHelper;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSdkLocale(Locale sdkLocale) {
        this.sdkLocale = sdkLocale;
    }

    public void setUserTracking(boolean userTracking) {
        this.userTracking = userTracking;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setOverrideLocale(Locale overrideLocale) {
        this.overrideLocale = overrideLocale;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public Locale getSdkLocale() {
        return sdkLocale;
    }

    public void setCaptureEnabled(boolean captureEnabled) {
        this.captureEnabled = captureEnabled;
    }

    public Feature.State getFeatureStatus() {
        return featureStatus;
    }

    public RequestHelper getRequestHelper() {
        return requestHelper;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
