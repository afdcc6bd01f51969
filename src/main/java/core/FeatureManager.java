package core;

import app.settings.SettingsManager;

/**
 * A feature's state is the one stored through SettingsManager.setFeatureEnabled; a feature never
 * set counts as enabled.
 */
public final class FeatureManager {

    private static final FeatureManager INSTANCE = new FeatureManager();

    private FeatureManager() {
    }

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public Feature.State getFeatureState(Feature feature) {
        return SettingsManager.getInstance().updateFeatureState(feature, true);
    }
}
