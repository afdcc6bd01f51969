package settings;

/**
 * The SDK texts that an app may replace with its own wording.
 */
public final class CustomStrings {

    private CustomStrings() {
    }

    public enum Key {
        FEATURES_REQUEST
    }
}
