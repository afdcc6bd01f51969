package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The trip's waypoint store: the points recorded since trip start, kept in the app's preferences
 * so they survive a restart, and sent with completetrip. Each point is [latitude, longitude, time
 * in ms]. Listeners are called on the main thread.
 */
public class LocationStore {

    private static LocationStore instance;
    private final SharedPreferences preferences;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LocationStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("trip_waypoints", Context.MODE_PRIVATE);
    }

    public static synchronized LocationStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocationStore(context);
        }
        return instance;
    }

    /** Appends one point; locationUniqueId is the batch id the caller sends along with the points. */
    public void saveLocation(double latitude, double longitude, int locationUniqueId, CompletionListener listener) {
        synchronized (this) {
            JSONArray locations = read();
            JSONArray point = new JSONArray();
            try {
                point.put(latitude).put(longitude).put(System.currentTimeMillis());
            } catch (JSONException e) {
                return;
            }
            locations.put(point);
            preferences.edit().putString("locations", locations.toString()).apply();
        }
        mainHandler.post(listener::onComplete);
    }

    public void loadLocations(LocationsListener listener) {
        final JSONArray locations;
        synchronized (this) {
            locations = read();
        }
        mainHandler.post(() -> listener.onLocations(locations));
    }

    public void clearLocations(CompletionListener listener) {
        synchronized (this) {
            preferences.edit().remove("locations").apply();
        }
        mainHandler.post(listener::onComplete);
    }

    private JSONArray read() {
        try {
            return new JSONArray(preferences.getString("locations", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
