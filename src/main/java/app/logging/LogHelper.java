/*
 * Holds one shared instance, created at class load, and a static enabled flag that starts false
 * and that enable() sets to true.
 */
package app.logging;

public final class LogHelper {
    private static final String className;
    public static final LogHelper instance;
    private static boolean enabled;

    static {
        instance = new LogHelper();
        String canonicalName = LogHelper.class.getCanonicalName();
        className = canonicalName;
    }

    private LogHelper() {
    }

    public static final void enable() {
        enabled = true;
    }
}
