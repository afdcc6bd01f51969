package ui;

/**
 * Appearance values derived from the settings' colours. The SDK derives none yet, so a reset after
 * a colour change has nothing to recompute.
 */
public final class AppearanceSettings {

    private static final AppearanceSettings INSTANCE = new AppearanceSettings();

    private AppearanceSettings() {
    }

    public static AppearanceSettings getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
