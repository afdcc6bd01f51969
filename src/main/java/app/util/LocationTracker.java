/*
 * Wraps the fused location provider. The constructor builds a high-accuracy request and one
 * callback. start and stop subscribe and unsubscribe that callback, and for each result whose last
 * location is non-null, that location goes to the listener. getLastLocation is a separate one-shot
 * query for the cached fix.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationTracker {

    private final FusedLocationProviderClient fusedClient;
    public LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    private LocationListener listener;
    private final Context context;

    public LocationTracker(Context context) {
        this.context = context;
        this.fusedClient = LocationServices.getFusedLocationProviderClient(context);
        initClients();
        initCallback();
    }

    private void initClients() {
        locationRequest = new LocationRequest();
        // Updates are requested every 5 seconds but may arrive as often as every 4 seconds.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(4000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        settingsClient = LocationServices.getSettingsClient(context);
    }

    private void initCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    // The listener is called directly, so setListener must run before start.
                    listener.onLocation(location);
                }
            }
        };
    }

    /**
     * The permission lint check is suppressed, so the caller must already hold location
     * permission; the success value can be null when no fix is cached.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(OnSuccessListener<Location> onSuccessListener) {
        fusedClient.getLastLocation().addOnSuccessListener(onSuccessListener);
    }

    public void start() {
        startUpdates();
    }

    public void stop() {
        stopUpdates();
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks are delivered on the calling thread's Looper, so call this from a thread that has
     * one, such as the main thread.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates() {
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
    }

    /**
     * Removes updates by the callback instance registered in startUpdates; that instance is
     * created once in the constructor.
     */
    public void stopUpdates() {
        fusedClient.removeLocationUpdates(locationCallback);
    }

    public interface LocationListener {
        void onLocation(Location location);
    }
}
