/*
 * Fetches the device's last known location, records it on the activity and builds an upload
 * payload from the session store and the coordinates. Every step reaches shared state through the
 * one fragment reference, and the same payload object is handed down the chain and filled in
 * later.
 */
package app.earning.week;

import android.location.Location;

import app.util.AppLogger;
import app.util.NetworkMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import app.location.LocationStore;
import app.location.CompletionListener;

/**
 * Starts a chain: a location request, then a save to LocationStore, then a load of stored
 * locations, and finally sendLocationUpdate with the payload.
 */
class LocationCallback implements CompletionListener {

    final TripFragment fragment;

    LocationCallback(TripFragment fragment){
        this.fragment = fragment;
    }

    private void sendLocation(Location location) {
        // This is set before the null check, so a null location also clears the last known one.
        fragment.activity.lastLocation = location;
        if(location != null) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("provider_id", fragment.activity.sessionStore.getProviderId());
                payload.put("token", fragment.activity.sessionStore.getSessionToken());
                payload.put("latitude", String.valueOf(location.getLatitude()));
                payload.put("longitude", String.valueOf(location.getLongitude()));
                // Bearing is always sent as 0, and the coordinates are sent as strings.
                payload.put("bearing", 0);
                payload.put("trip_id", fragment.activity.sessionStore.getTripId());
                // If no unique id is stored, 0 is sent in its place.
                payload.put("location_unique_id", (fragment.activity.sessionStore.hasLocationUniqueId())?fragment.activity.sessionStore.getLocationUniqueId():0);
                // When offline, nothing is saved or sent; only lastLocation changes.
                if(NetworkMonitor.getInstance().isConnected()){
                    LocationStore
                            .getInstance(
                                    fragment.activity
                            )
                            .saveLocation(
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    fragment.activity.sessionStore.getLocationUniqueId(),
                                    new LocationUploader(
                                            this,
                                            payload
                                    )
                            );
                }
            } catch (JSONException e) {
                // A JSON error is logged under the fragment's tag, and the chain stops here.
                AppLogger.logError(fragment.tag,e);
            }
        }
    }

    @Override
    public void onComplete(
    ) {
        LocationCallback callback = this;
        // The lambda runs sendLocation on this callback once the helper delivers a location, which
        // may be null.
        fragment
                .activity
                .locationHelper
                .getLastLocation(
                        location -> callback.sendLocation(location)
                );
    }

}
