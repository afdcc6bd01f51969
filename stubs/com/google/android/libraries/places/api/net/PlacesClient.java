// Stand-in for the Places SDK's PlacesClient (the Places service can't be had here): it answers
// from android.location.Geocoder; the tasks report on the main thread.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class here, while in Google Places PlacesClient is an interface got from
 * Places.createClient.
 */
public class PlacesClient {
    private final Geocoder geocoder;

    public PlacesClient(Context context) {
        geocoder = new Geocoder(context);
    }

    /** Up to five addresses for the query, only those in the request's country when one is set. */
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return lookUp(request.query, 5).continueWith(found -> {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (Address address : found.getResult()) {
                // Filtering after the five-address lookup can leave fewer or none, where Google
                // Places searches within the country itself.
                if (request.country == null || request.country.equalsIgnoreCase(address.getCountryCode())) {
                    predictions.add(new AutocompletePrediction(text(address), request.query));
                }
            }
            return new FindAutocompletePredictionsResponse(predictions);
        });
    }

    /** Fails when the Geocoder no longer finds the place's address. */
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return lookUp(request.placeId, 1).continueWith(found -> {
            if (found.getResult().isEmpty()) {
                // Fails with an IOException here, where Google Places reports an ApiException
                // carrying a status code.
                throw new IOException("Place not found: " + request.placeId);
            }
            Address address = found.getResult().get(0);
            String name = address.getFeatureName() != null ? address.getFeatureName() : text(address);
            return new FetchPlaceResponse(new Place(request.placeId, name,
                    new LatLng(address.getLatitude(), address.getLongitude())));
        });
    }

    private static String text(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : String.valueOf(address.getFeatureName());
    }

    /** The Geocoder's answer, asked without blocking the caller. */
    private Task<List<Address>> lookUp(String name, int max) {
        TaskCompletionSource<List<Address>> source = new TaskCompletionSource<>();
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(name, max, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    source.trySetResult(addresses);
                }

                @Override
                public void onError(String message) {
                    source.trySetException(new IOException(message));
                }
            });
        } else {
            new Thread(() -> {
                try {
                    source.setResult(geocoder.getFromLocationName(name, max));
                } catch (IOException e) {
                    source.setException(e);
                }
            }, "places").start();
        }
        return source.getTask();
    }
}
