package core;

/**
 * The SDK's features, each enabled or disabled by its stored setting (see FeatureManager).
 */
public enum Feature {
    USER_DATA,
    BE_USER_ATTRIBUTES,
    DB_ENCRYPTION;

    public enum State {
        ENABLED,
        DISABLED
    }
}
