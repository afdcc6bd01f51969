package listener;

/**
 * Connection state for a screen: the internet (from NetworkMonitor) and the GPS (from the
 * location providers broadcast). Both do nothing unless a screen overrides them.
 */
public interface ConnectionListener {

    default void onInternetStatusChanged(boolean isConnected) {
    }

    default void onGpsStatusChanged(boolean isEnabled) {
    }
}
