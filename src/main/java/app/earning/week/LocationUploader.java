/*
 * Runs after a location save finishes and moves the chain on by loading the stored locations.
 */
package app.earning.week;

import org.json.JSONObject;

import app.location.LocationStore;
import app.location.CompletionListener;

class LocationUploader implements CompletionListener{

    final LocationCallback callback;
    final JSONObject payload;

    LocationUploader(LocationCallback callback, JSONObject payload){
        this.callback = callback;
        this.payload = payload;
    }

    /**
     * The loaded locations go to an UploadResponseHandler, which keeps this uploader so it can
     * reach the shared payload and the fragment.
     */
    @Override
    public void onComplete(
    ) {
        LocationStore
                .getInstance(
                        callback.fragment.activity
                )
                .loadLocations(
                        new UploadResponseHandler(
                                this
                        )
                );
    }
}
