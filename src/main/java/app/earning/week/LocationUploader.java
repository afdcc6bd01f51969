package app.earning.week;

import org.json.JSONObject;

import app.location.LocationTracker;
import app.location.StopListener;

/**
 * Runs once the location has been saved. It then loads the stored locations, and its handler sends
 * the payload with them attached.
 */
class LocationUploader implements StopListener{

    final LocationCallback callback;
    final JSONObject payload;

    LocationUploader(LocationCallback callback, JSONObject payload){
        this.callback = callback;
        this.payload = payload;
    }

    @Override
    public void onCleared(
    ) {
        LocationTracker
                .getInstance(
                        callback.fragment.activity
                )
                .getLocations(
                        new UploadResponseHandler(
                                this
                        )
                );
    }
}
