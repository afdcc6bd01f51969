/*
 * Supplies Places autocomplete suggestions to a text field that filters through this adapter. Each
 * filtering pass sends the typed text, along with the current location bias and country, to the
 * Places client. The asynchronous response then replaces the shared predictions list and refreshes
 * the rows. Each row shows a prediction's primary and secondary text, and fetchPlace later
 * resolves a chosen place ID to its ID, name and coordinates. Both kinds of request use the
 * autocomplete session token held by CurrentTrip, so the suggestions and the place lookup belong
 * to one session.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.jigo.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppLogger;
import app.util.AppPreferences;

public class PlaceAutocompleteAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * This list is touched by the filter's worker thread and by the success callback, so replacing
     * it and taking the snapshot in performFiltering both lock on it.
     */
    private final ArrayList<AutocompletePrediction> predictions;
    PlacesClient placesClient;
    /**
     * This style is passed to getPrimaryText and getSecondaryText, which apply it to the parts of
     * the text that match the query.
     */
    private final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
    /**
     * These are the only fields fetchPlace asks for, so a returned Place carries just its ID, name
     * and location.
     */
    private final List<Place.Field> placeFields;
    /**
     * The bias and the country are read on each fetchPredictions call, so changing them through
     * the setters affects only the next query.
     */
    private RectangularBounds locationBias;
    private String country;
    private PlaceViewHolder viewHolder;

    public PlaceAutocompleteAdapter(Context context) {
        this.context = context;
        // Places must be initialized before createClient is called; the key is read from
        // preferences only when no earlier initialization has happened.
        if (!Places.isInitialized()) {
            Places.initialize(context, AppPreferences.getInstance(context).getPlacesApiKey());
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placesClient = Places.createClient(context);
        predictions = new ArrayList<>();
        placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
    }

    /**
     * The call returns at once, and predictions change only when the success listener runs. A
     * failure is logged and leaves the previous predictions in place.
     */
    private void fetchPredictions(CharSequence charSequence) {
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(locationBias)
                .setCountry(country)
                .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken())
                .setQuery(charSequence.toString())
                .build();

        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse response) {
                        // The clear and the addAll happen under one lock, so performFiltering
                        // cannot read a list that is only half replaced.
                        synchronized (predictions) {
                            predictions.clear();
                            predictions.addAll(response.getAutocompletePredictions());
                        }
                        // The rows are refreshed here directly, independent of publishResults,
                        // because the response arrives after filtering has already finished.
                        notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        AppLogger.logError("AutoComplete", e);
                    }
                });
    }

    /**
     * The caller's listener receives the response, which contains only the fields listed in
     * placeFields.
     */
    public void fetchPlace(String placeId, OnSuccessListener<FetchPlaceResponse> successListener) {
        FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
                .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken())
                .build();
        placesClient.fetchPlace(request)
                .addOnSuccessListener(successListener);
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    /**
     * When there are no predictions the method returns an empty string instead of indexing into
     * the list.
     */
    public String getPlaceId(int position) {
        if (predictions != null && !predictions.isEmpty()) {
            return predictions.get(position).getPlaceId();
        } else {
            return "";
        }
    }

    public void setLocationBias(RectangularBounds locationBias) {
        this.locationBias = locationBias;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Sets the autocomplete text field to display the complete address text
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    // Values that are not predictions fall back to the default Filter conversion.
                    return super.convertResultToString(resultValue);
                }
            }
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // This runs on the Filter's worker thread. Because fetchPredictions is
                // asynchronous, the values returned are the list as it stood before this query's
                // answer arrives; the success listener refreshes the rows again once the answer
                // comes in.
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the results empty with a count of 0, which
                // publishResults turns into notifyDataSetInvalidated.
                if (charSequence != null) {
                    fetchPredictions(charSequence);
                    synchronized (predictions) {
                        // The live list itself is handed back, not a copy, so later replacements
                        // show through the same reference.
                        filterResults.values = predictions;
                        filterResults.count = predictions.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A count above zero refreshes the rows; zero or null results invalidate the data
                // set instead.
                if (filterResults != null && filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new view gets its holder stored in the tag, so a recycled view can skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.item_autocomplete_list, viewGroup, false);
            viewHolder = new PlaceViewHolder();
            viewHolder.nameView = (MyFontTextView) view.findViewById(R.id.tvPlaceName);
            viewHolder.addressView =
                    (MyFontTextView) view.findViewById(R.id.tvPlaceAddress);

            view.setTag(viewHolder);
        } else {
            viewHolder = (PlaceViewHolder) view.getTag();
        }
        AutocompletePrediction prediction = getItem(position);
        // The primary text is shown as the name and the secondary text as the address, each with
        // the matched parts in bold.
        viewHolder.nameView.setText(prediction.getPrimaryText(boldStyle));
        viewHolder.addressView.setText(prediction.getSecondaryText(boldStyle));
        return view;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    private class PlaceViewHolder {
        MyFontTextView nameView;
        MyFontTextView addressView;
    }

}
