/*
 * Tracks network availability through one process-wide instance. register attaches a single
 * callback to ConnectivityManager; the callback updates a volatile flag and forwards changes to
 * the listener on the main thread. connected stays false until the first onAvailable after
 * register.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import listener.ConnectionListener;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private final NetworkRequest networkRequest = new NetworkRequest.Builder().build();
    /**
     * Volatile because the callback writes it on a system thread while isConnected may read it on
     * another.
     */
    private volatile boolean connected;
    private volatile ConnectionListener listener;
    private ConnectivityManager connectivityManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These callbacks run on a ConnectivityManager thread; the listener is called on the main
     * thread.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            connected = true;
            if (listener != null) {
                mainHandler.post(() -> listener.onInternetStatusChanged(true));
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            connected = false;
            if (listener != null) {
                mainHandler.post(() -> listener.onInternetStatusChanged(false));
            }
        }

        @Override
        public void onUnavailable() {
            // Clears the flag without notifying the listener, unlike onAvailable and onLost.
            super.onUnavailable();
            connected = false;
        }
    };

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        // Only the first call that obtains a manager registers, and later calls do nothing, so the
        // callback is never registered twice.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From Android N the callback follows the default network; older versions use a
                // request built with default settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                } else {
                    connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
                }
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }
}
