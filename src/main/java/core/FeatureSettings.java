package core;

/**
 * Whether the database encrypts what it stores and the arguments it matches against.
 */
public final class FeatureSettings {

    private static final FeatureSettings INSTANCE = new FeatureSettings();

    private FeatureSettings() {
    }

    public static FeatureSettings getInstance() {
        return INSTANCE;
    }

    public Feature.State getEncryptionState() {
        return FeatureManager.getInstance().getFeatureState(Feature.DB_ENCRYPTION);
    }
}
