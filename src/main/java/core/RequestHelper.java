package core;

/**
 * Held by SettingsStore; nothing in the SDK sets or reads its content yet.
 */
public class RequestHelper {
}
