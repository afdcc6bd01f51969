/*
 * Shows the driver on a Google map, switches the driver online or offline, opens the trip screen
 * for a waiting request and draws heat-map circles. onCreateView starts getMapAsync, and
 * onMapReady then stores googleMap, centres on the last location and, if the setting is on, loads
 * the heat map. googleMap, driverMarker and heatCircles belong to the current view and are reset
 * in onDestroyView. Every late callback checks googleMap or the fragment state before it touches
 * the map or the UI. The toggle, trip and heat-map requests all send the same provider_id and
 * token body.
 */
package app.earning.week;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.components.CustomEventMapView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.models.responsemodels.HeatMapResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripsResponse;
import com.jigo.driver.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home map: the driver's position, going online and offline, the trip request waiting for
 * the driver (it opens the trip screen), and the heat map of trip starts when the setting is on.
 */
public class MapFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.LocationListener {

    /**
     * The MapView needs the fragment's onCreate, onResume, onPause, onSaveInstanceState and
     * onDestroy forwarded to it, and the lifecycle methods below do that.
     */
    private CustomEventMapView mapView;
    private MyFontButton btnGoOnline;
    /**
     * Null until onMapReady and again after onDestroyView, so location updates or heat-map answers
     * that arrive outside that window draw nothing.
     */
    private GoogleMap googleMap;
    /**
     * Null means no marker yet, and onLocationUpdate uses that to move the camera only on the
     * first fix.
     */
    private Marker driverMarker;
    /**
     * Kept so that a new heat-map answer can remove the circles drawn before it instead of
     * stacking them.
     */
    private final List<Circle> heatCircles = new ArrayList<>();
    /**
     * True only for a launch by a request notification; checkTripRequest clears it after its first
     * use, so a later resume does not repeat the launch handling.
     */
    private boolean isFromNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is created without a bundle, this is
        // false.
        isFromNotification = getArguments() != null
                && getArguments().getBoolean("is_from_notification");
        // The map shows when no trip is under way (ended, cancelled, refused), so the stored trip
        // goes; a launch by a new request keeps it until gettrips answers.
        if (!isFromNotification) {
            activity.sessionStore.setTripId(null);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = view.findViewById(R.id.mapView);
        btnGoOnline = view.findViewById(R.id.btnGoOnline);
        btnGoOnline.setOnClickListener(this);
        // The saved bundle restores the map state that onSaveInstanceState wrote, and the MapView
        // must get onCreate before getMapAsync.
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, so code that needs the map waits for it rather than running here.
        mapView.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // The location is requested here rather than in onCreateView because showDriver does
        // nothing until googleMap is set.
        requestLocation();
        // The heat map is fetched once for each map that is created, and only while the setting is
        // on.
        if (activity.sessionStore.isHeatMapEnabled()) {
            loadHeatMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // onLocationUpdate gets the activity's location updates from here until onDestroyView
        // clears the listener.
        activity.setLocationListener(this);
        // The button text and title are read again from the stored state on each resume, since the
        // state may have changed while the fragment was away.
        showAvailability();
        // An offline driver gets no requests, so the server is asked only when the driver is
        // online or the app was opened by a request.
        if (isFromNotification || activity.sessionStore.getIsProviderOnline() == 1) {
            checkTripRequest();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // onSaveInstanceState can run when no view exists, and mapView is then null.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared first so the activity stops calling showDriver on a fragment whose map is being
        // destroyed.
        activity.setLocationListener(null);
        mapView.onDestroy();
        googleMap = null;
        driverMarker = null;
        // The circles go with the destroyed map, so only the list is emptied; a new view loads a
        // fresh set.
        heatCircles.clear();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnGoOnline) {
            // A stored 1 asks for 0, and any other value asks for 1; the stored state only changes
            // once the server confirms.
            toggleState(activity.sessionStore.getIsProviderOnline() == 1 ? 0 : 1);
        }
    }

    /** Centres the map on the driver's last known position. */
    public void requestLocation() {
        // A null location, when there is no fix yet, leaves the map untouched; the first real fix
        // then arrives through onLocationUpdate.
        activity.locationHelper.getLastLocation(location -> {
            if (location != null) {
                activity.setLastLocation(location);
                showDriver(location, true);
            }
        });
    }

    @Override
    public void onLocationUpdate(Location location) {
        // The camera moves only when there is no marker yet; later fixes move just the marker, so
        // the driver's own panning and zoom are kept.
        showDriver(location, driverMarker == null);
    }

    private void showDriver(Location location, boolean moveCamera) {
        // getString needs an attached fragment, and a null map means the view is not ready or is
        // already gone.
        if (googleMap == null || !isAdded()) {
            return;
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (driverMarker == null) {
            driverMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                    .title(getString(R.string.text_my_location)));
        } else {
            driverMarker.setPosition(latLng);
        }
        if (moveCamera) {
            // The builder starts from the current camera, so bearing and tilt stay the same; only
            // the target and zoom 15 change.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder(googleMap.getCameraPosition()).target(latLng).zoom(15).build()));
        }
    }

    private void showAvailability() {
        // Only the value 1 counts as online.
        boolean isOnline = activity.sessionStore.getIsProviderOnline() == 1;
        btnGoOnline.setText(isOnline ? R.string.text_go_offline : R.string.text_go_online);
        activity.setToolbarTitle(getString(isOnline ? R.string.text_you_are_online
                : R.string.text_you_are_offline));
    }

    /**
     * Every request here starts from this body; toggleState adds is_provider_online to it.
     */
    private JSONObject providerBody() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("provider_id", activity.sessionStore.getProviderId());
        jsonObject.put("token", activity.sessionStore.getSessionToken());
        return jsonObject;
    }

    /** Online (1) the service shares the driver's location and relays requests; offline (0) it stops. */
    private void toggleState(final int state) {
        try {
            JSONObject jsonObject = providerBody();
            jsonObject.put("is_provider_online", state);
            // false makes the progress dialog non-cancelable.
            DialogUtils.showProgress(activity, getString(R.string.msg_loading), false, null);
            ApiClient.getClient().create(ProviderApi.class)
                    .toggleState(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            // Responses that apiManager does not accept end here.
                            if (!activity.apiManager.isSuccessful(response)) {
                                return;
                            }
                            DialogUtils.hideProgress();
                            // If the server refuses, its error code is shown and the stored
                            // availability stays as it was.
                            if (!response.body().isSuccess()) {
                                DialogUtils.showErrorCode(response.body().getErrorCode(), activity);
                                return;
                            }
                            // The state is stored only after the server confirms it, so the button
                            // always follows the server's answer.
                            activity.sessionStore.setAvailability(state);
                            if (state == 1) {
                                activity.startLocationService();
                                // Going online starts location sharing and at once looks for a
                                // request that is already waiting.
                                checkTripRequest();
                            } else {
                                activity.stopLocationService();
                            }
                            // The answer may arrive after the fragment has detached, and
                            // showAvailability needs getString and the button.
                            if (isAdded()) {
                                showAvailability();
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // On a network failure the state is unchanged and the dialog closes;
                            // the driver can tap again.
                            DialogUtils.hideProgress();
                            AppLogger.logError(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Asks for the trip request waiting for this driver; one opens the trip screen with the
     * seconds left to answer it. A launch by a request that came while the app was in the
     * background is remembered, so answering it returns the driver to where they were.
     */
    private void checkTripRequest() {
        if (isFromNotification) {
            // Whether the trip alert was shown is stored as the launched-from-request mark. The
            // alert is then switched off and the flag cleared, so this runs once per launch.
            activity.sessionStore.setLaunchedFromRequest(activity.sessionStore.isTripAlertShown());
            activity.sessionStore.setTripAlertEnabled(false);
            isFromNotification = false;
        }
        try {
            ApiClient.getClient().create(ProviderApi.class)
                    .getTrips(ApiClient.toJsonBody(providerBody()))
                    .enqueue(new Callback<TripsResponse>() {
                        @Override
                        public void onResponse(Call<TripsResponse> call,
                                               Response<TripsResponse> response) {
                            // The trip screen opens only on success with a non-empty trip id while
                            // the map is still resumed. An empty id means no request is waiting,
                            // and the stored trip id is then left alone.
                            if (activity.apiManager.isSuccessful(response) && response.body().isSuccess()
                                    && !TextUtils.isEmpty(response.body().getTripId()) && isResumed()) {
                                activity.sessionStore.setTripId(response.body().getTripId());
                                // The seconds left are set on currentTrip before opening, so that
                                // the trip screen can count down from them.
                                activity.currentTrip.setTimeLeft(response.body().getTimeLeft());
                                activity.openTripFragment();
                            }
                        }

                        @Override
                        public void onFailure(Call<TripsResponse> call, Throwable t) {
                            // A failure is only logged, and the next onResume asks again.
                            AppLogger.logError(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    private void loadHeatMap() {
        try {
            ApiClient.getClient().create(ProviderApi.class)
                    .getHeatMap(ApiClient.toJsonBody(providerBody()))
                    .enqueue(new Callback<HeatMapResponse>() {
                        @Override
                        public void onResponse(Call<HeatMapResponse> call,
                                               Response<HeatMapResponse> response) {
                            // The map can be gone by the time the answer arrives, and a missing
                            // list means there is nothing to draw.
                            if (googleMap == null || !activity.apiManager.isSuccessful(response)
                                    || !response.body().isSuccess() || response.body().getHeatMap() == null) {
                                return;
                            }
                            // The old circles are removed first, so a reload replaces the earlier
                            // set instead of adding to it.
                            for (Circle circle : heatCircles) {
                                circle.remove();
                            }
                            heatCircles.clear();
                            int color = ContextCompat.getColor(activity, R.color.color_heat_map);
                            // Each point is read as [latitude, longitude]; for example, [12.97,
                            // 77.59] becomes a circle with a radius of 300 metres centred there,
                            // filled with color_heat_map.
                            for (List<Double> point : response.body().getHeatMap()) {
                                heatCircles.add(googleMap.addCircle(new CircleOptions()
                                        .center(new LatLng(point.get(0), point.get(1)))
                                        .radius(300).fillColor(color)));
                            }
                        }

                        @Override
                        public void onFailure(Call<HeatMapResponse> call, Throwable t) {
                            AppLogger.logError(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }
}
