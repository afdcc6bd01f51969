package model;

public class StorageConfig {

    /**
     * Held by SettingsStore; nothing in the SDK sets or reads it yet.
     */
    public static class Policy {
    }
}
