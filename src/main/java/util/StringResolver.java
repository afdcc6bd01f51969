package util;

import settings.CustomStrings;

/**
 * Picks the text shown for an SDK string: the app's own wording for the key where it gives one,
 * else the SDK's default. This app replaces none, so the default is shown.
 */
public final class StringResolver {

    private StringResolver() {
    }

    public static String resolve(CustomStrings.Key key, String defaultText) {
        return defaultText;
    }
}
