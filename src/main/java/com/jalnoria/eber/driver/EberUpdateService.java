package com.jalnoria.eber.driver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jigo.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.LocationTracker;
import app.util.SocketManager;
import io.socket.emitter.Emitter;

/**
 * The service that runs while the provider is online (MainDrawerActivity starts it with the
 * action com.jigo.driver.startforeground; MainActivity stops it). In the foreground it holds the
 * socket: it sends each location fix as "update_location" (a started trip's fixes also go to the
 * trip's waypoints, storeTripPoint) and relays the server's events on the
 * provider's channel ("'providerId'", payload {"action": ...}) as the broadcasts the screens
 * register for: PROVIDER_APPROVED and PROVIDER_DECLINE as the app's global broadcasts, the others
 * through LocalBroadcastManager. A new trip request that no open screen hears opens the home.
 */
public class EberUpdateService extends Service implements LocationTracker.LocationListener {

    private static final String ACTION_START = "com.jigo.driver.startforeground";
    private static final String NEW_TRIP = "eber.provider.PROVIDER_HAVE_NEW_TRIP";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppPreferences preferences;
    private LocationTracker locationTracker;
    private SocketManager socketManager;
    private String providerChannel;

    private final Emitter.Listener pushListener = args -> {
        if (args.length > 0 && args[0] instanceof JSONObject) {
            final String action = ((JSONObject) args[0]).optString("action");
            mainHandler.post(() -> relay(action));
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            startForeground(1, buildNotification());
            preferences = AppPreferences.getInstance(this);
            if (socketManager == null) {
                socketManager = SocketManager.getInstance();
                if (socketManager != null) {
                    providerChannel = String.format("'%s'", preferences.getProviderId());
                    socketManager.getSocket().on(providerChannel, pushListener);
                    socketManager.connect();
                }
            }
            if (locationTracker == null) {
                locationTracker = new LocationTracker(this);
                locationTracker.setListener(this);
                locationTracker.start();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocation(Location location) {
        if (socketManager == null) {
            return;
        }
        storeTripPoint(location);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("provider_id", preferences.getProviderId());
            jsonObject.put("token", preferences.getSessionToken());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("bearing", location.getBearing());
            jsonObject.put("trip_id", preferences.getTripId());
            socketManager.getSocket().emit("update_location", jsonObject);
        } catch (JSONException e) {
            AppLogger.logError(EberUpdateService.class.getSimpleName(), e);
        }
    }

    /**
     * A started trip's waypoints (app.location.LocationStore) begin with the point stored at
     * Start trip and are cleared once completetrip is answered: while the driver's trip has
     * points, each fix is added, so completetrip sends the driven path.
     */
    private void storeTripPoint(Location location) {
        if (TextUtils.isEmpty(preferences.getTripId())) {
            return;
        }
        app.location.LocationStore waypoints = app.location.LocationStore.getInstance(this);
        waypoints.loadLocations(points -> {
            if (points.length() > 0) {
                waypoints.saveLocation(location.getLatitude(), location.getLongitude(),
                        preferences.getLocationUniqueId(), () -> {
                        });
            }
        });
    }

    private void relay(String action) {
        Intent intent = new Intent(action);
        if ("eber.provider.PROVIDER_APPROVED".equals(action)
                || "eber.provider.PROVIDER_DECLINE".equals(action)) {
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                && NEW_TRIP.equals(action)) {
            // No screen is open: the home opens for the request, as from the background.
            preferences.setTripAlertEnabled(true);
            startActivity(new Intent(this, MainDrawerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .putExtra("is_from_notification", true));
        }
    }

    private Notification buildNotification() {
        String channelId = "online";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, getString(R.string.text_online_service),
                            NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent openHome = PendingIntent.getActivity(this, 0,
                new Intent(this, MainDrawerActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.text_online_service))
                .setContentText(getString(R.string.msg_online_service))
                .setContentIntent(openHome)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        if (locationTracker != null) {
            locationTracker.stop();
        }
        if (socketManager != null) {
            socketManager.getSocket().off(providerChannel, pushListener);
            socketManager.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
