package model;

/**
 * Told about settings changes; kept by PersistableSettings for the life of the process.
 */
public interface SettingsListener {
}
