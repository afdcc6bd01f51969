package app.location;

import org.json.JSONArray;

/** Receives the stored waypoints, on the main thread. */
public interface LocationsListener {
    void onLocations(JSONArray locations);
}
