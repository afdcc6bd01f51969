/*
 * Keeps one lazily created shared name store. Its setters and getters are synchronized on that
 * instance.
 */
package app.lifecycle;

public class ReportContext {

    private static ReportContext instance;
    private String fallbackName = "";
    private String overrideName = "";
    private String currentName = "";

    private ReportContext() {
    }

    public static ReportContext getInstance() {
        if (instance == null) {
            instance = new ReportContext();
        }
        return instance;
    }

    public synchronized String getCurrentName() {
        return currentName;
    }

    /**
     * An override that is null or empty falls back. Setting the override to "Cart" returns "Cart".
     * Setting it back to null returns the fallback name again.
     */
    public synchronized String getResolvedName() {
        if (overrideName == null || overrideName.isEmpty()) {
            return fallbackName;
        }
        return overrideName;
    }

    public synchronized void setFallbackName(String name) {
        fallbackName = name;
    }

    public synchronized void setOverrideName(String name) {
        overrideName = name;
    }
}
