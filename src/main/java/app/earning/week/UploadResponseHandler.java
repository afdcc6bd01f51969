/*
 * Completes the upload by attaching the loaded locations to the shared payload and passing it to
 * the fragment.
 */
package app.earning.week;

import app.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;

import app.location.LocationsListener;

class UploadResponseHandler implements LocationsListener{

    final LocationUploader uploader;

    UploadResponseHandler(LocationUploader uploader){
        this.uploader = uploader;
    }

    @Override
    public void onLocations(JSONArray response) {
        try {
            // This changes the payload object that the callback built, under the key "location".
            uploader.payload.put("location",response);
            uploader.callback.fragment.sendLocationUpdate(uploader.payload);
        } catch (JSONException e) {
            AppLogger.logError(uploader.callback.fragment.tag,e);
        }
    }

}
