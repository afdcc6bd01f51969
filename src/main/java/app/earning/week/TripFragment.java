/*
 * Runs a driver's trip screen: an incoming request with a countdown and accept or reject buttons,
 * then one button that moves the accepted trip through its provider statuses until finishTripFlow
 * hands over to the invoice. refreshTripStatus is called on start, on network return, from the
 * trip socket channel and from local broadcasts; it replaces trip and spreads it through
 * setTripData, updateTripState and updateJobStatus in that order, because the latter two read
 * coordinates the first sets. Location callbacks move the driver marker, grow the driven path and
 * refresh estimates. The static tripCountDownTimer holds either the request countdown or the wait
 * counter.
 */
package app.earning.week;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalnoria.eber.driver.ChatActivity;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.components.CallDialog;
import com.jalnoria.eber.driver.components.CustomCircularProgressView;
import com.jalnoria.eber.driver.components.CustomEventMapView;
import com.jalnoria.eber.driver.components.InputDialog;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.EndLocation;
import com.jalnoria.eber.driver.models.datamodels.LegsItem;
import com.jalnoria.eber.driver.models.datamodels.Message;
import com.jalnoria.eber.driver.models.datamodels.RoutesItem;
import com.jalnoria.eber.driver.models.datamodels.StepsItem;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.driver.models.responsemodels.GoogleDirectionResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripStatusResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.maps.android.PolyUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import io.socket.emitter.Emitter;
import okhttp3.ResponseBody;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jigo.driver.R;

import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.location.LocationStore;
import app.location.LocationsListener;
import app.location.CompletionListener;
import app.util.ApiConstants;
import app.util.AppLogger;
import app.util.AppPreferences;
import app.util.DialogUtils;
import com.bumptech.glide.Glide;
import app.util.LatLngInterpolator;
import app.util.SocketManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;

public class TripFragment extends BaseFragment implements OnMapReadyCallback,
        MainDrawerActivity.LocationListener, ValueEventListener,
        MainDrawerActivity.StatusListener {

    /**
     * Static, so it outlives any one fragment instance. It holds whichever was started last: the
     * request countdown (startWaitTimer) or the wait counter (startWaitCountdown). stopTripTimer
     * and stopWaitCountdown both cancel it through this one field.
     */
    private static CountDownTimer tripCountDownTimer;
    /**
     * Created in initSound with room for one stream and released in onDestroyView, so sounds can
     * play only between those two calls.
     */
    private SoundPool soundPool;
    /**
     * True while the looping beep stream runs; playBeep and stopBeep check it so the loop is
     * started once and stopped once.
     */
    private boolean isBeepPlaying;
    /**
     * Fires EstimateTimeTask once a minute during the ride. A new Timer is made on each start
     * because a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer estimateTimer;
    private View rootView;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    /**
     * currentLatLng follows every location fix and pickUpLatLng comes from the trip source.
     * destinationLatLng is the target the destination marker and route use; it is set to the
     * pickup while the trip has not reached the destination stage.
     */
    private LatLng currentLatLng, pickUpLatLng, destinationLatLng;
    private Marker driverMarker, pickUpMarker, destinationMarker;
    /**
     * Lets updateTripState ask for the request-screen distance estimate once per fragment
     * instance, however many status refreshes arrive.
     */
    private boolean isDistanceRequested;
    /**
     * Points the camera is fitted to. updateMarkers and showAcceptedTripRoute clear and rebuild
     * it, and the target button refits the camera to it.
     */
    private ArrayList<LatLng> routePoints;
    private MyFontButton jobStatusButton, rejectButton, acceptButton;
    private TextView pickupAddressView, destinationAddressView,
            paymentModeView, ratingView, rentalTripView;
    /**
     * Driven path in the red path colour. drawTripPath fills it once from the server's recorded
     * points, and only while it is still empty, so a refresh does not add them twice. After that,
     * addLivePathPoint extends it by one point per camera move while the status is 6.
     */
    private PolylineOptions pathPolyline;

    /**
     * Set from the trip in setTripData. onClick and setTripHeaderMode call isEmpty on it, so they
     * rely on setTripData having run first.
     */
    private String destinationAddress;
    /**
     * The planned route currently on the map. drawRoute removes it before adding a new one, so
     * only one planned route shows.
     */
    private Polyline routePolyline;
    /**
     * Latest trip from the server, replaced by refreshTripStatus and updateProviderStatus. Most
     * readers use it without a null check, so they run only after the first successful status
     * answer; onLocationUpdate and drawTripPath check it first.
     */
    private Trip trip;
    private LinearLayout requestAcceptLayout, updateStatusLayout;
    /**
     * Realtime Database node named after the trip id, holding the chat messages read in
     * onDataChange. It is null when no trip id is stored, and every listener add or remove is
     * skipped then.
     */
    private DatabaseReference tripDatabaseRef;

    private boolean isTripTimerRunning;
    private boolean isEstimateTimerRunning;
    /**
     * Kept so a second tap does not open a second dialog, and so dismissCancelDialog can hide the
     * keyboard from its focused view.
     */
    private Dialog cancelTripDialog;
    private ImageView cancelTripIcon, callCustomerButton, userImage, chatButton,
            driverCarImage, haveMessageIcon, pickupDestinationImage,
            favouriteIcon;
    private FloatingActionButton targetLocationButton;
    /**
     * Reason sent with cancelTrip, filled by the radio buttons or the free-text box. Only the
     * dialog's Cancel button empties it, so a reason picked earlier stays for the next opening.
     */
    private String cancelReason = "";
    TextView estimateTimeView;
    private MyFontTextView speedView, scheduleTimeView;
    private TextView earnView, tripNumberView;
    private NumberFormat priceFormat;
    private TextView estimateDistanceView, waitTimeView, waitTimeLabel;
    private MyFontTextViewMedium estLabelView, distanceLabelView, userNameView;
    /**
     * The provider status the main button sends next. updateJobStatus sets it to 2, 4, 6 or 9 when
     * the server status is 0, 2, 4 or 6. At 9 the button runs the two-tap end-trip flow instead of
     * a status request.
     */
    private int jobStatus = 2;
    private Dialog progressDialog;
    /**
     * Unit label set by setTripData. setEstimateDistance prints it, and requestDistanceMatrix
     * compares it with unit_code_0 to pick the conversion factor.
     */
    private String distanceUnit;
    private IntentFilter intentFilter;
    private LinearLayout tripNumberLayout, earnLayout, totalDistanceLayout,
            scheduleLayout, waitTimeLayout, estTimeLayout;
    private boolean isWaitTimerRunning;
    /**
     * Set by the first tap on End trip and cleared 400 ms later or by a second tap; only a second
     * tap inside that window starts ending the trip.
     */
    private boolean isEndTripPending = false;
    private TripStatusReceiver tripReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * False while animateCamera's 3-second animation runs, so new fixes start no camera animation
     * until the last one finishes or is cancelled.
     */
    private boolean isCameraIdle = true;
    /**
     * Full last status answer. setTripData reads its pin image, showRentalPackages its service
     * prices, and refreshTripStatus its waiting price and total wait time.
     */
    private TripStatusResponse tripStatusResponse;
    private View div1, div3, div2;
    /**
     * Formatted address of the end-trip position from reverseGeocode, sent as the destination
     * address when the trip is completed.
     */
    private String selectedAddress;
    private InputDialog tollDialog;
    /**
     * Toll entered in the toll dialog, or 0 when there is none or the driver declines; passed on
     * to sendDestinationUpdate.
     */
    private double tollAmount;
    /**
     * Counts request countdown starts. startWaitTimer starts one only while this is 0, so later
     * refreshes never restart the countdown within one fragment instance.
     */
    private int timerStartCount = 0;
    /**
     * Stream id returned by SoundPool.play for the looping beep; stopBeep needs it to stop that
     * exact stream.
     */
    private static int beepStreamId;
    private boolean isNotifyPlaying;
    private int beepSoundId;
    private static int notifyStreamId;
    /**
     * Set by the load listener; playBeep and playNotifySound do nothing until a sample has
     * finished loading.
     */
    private boolean soundLoaded;
    /**
     * True between onStop and onStart. It suppresses the beep and keeps updateTripState from
     * starting the request countdown while the screen is not visible.
     */
    private boolean isStopped;
    private int notifySoundId;
    /**
     * Cleared when a directions request goes out and set again when its answer or failure arrives
     * in requestDirections. drawTripPath checks it, so only one route request is in flight at a time.
     */
    private boolean isRouteRequestAllowed = true;
    /**
     * Set when drawRoute puts off a route that ends far from the destination, so the route fetched
     * again is drawn even if it ends as far. The pending fetch is dropped in onDestroyView.
     */
    private boolean isRouteRetried;
    /**
     * The number of the latest trip status request (refreshTripStatus). Only its answer fills the
     * screen, so an older answer that arrives after it does not bring back the older trip.
     */
    private int tripStatusRequest;
    /**
     * Posts the delayed route re-fetch from drawRoute on the main thread.
     */
    private final Handler routeRetryHandler = new Handler(Looper.getMainLooper());


    /**
     * Views are already bound by onViewCreated, which runs first. The progress dialog shown here
     * closes when the first trip status answer arrives. The map comes later through onMapReady,
     * and refreshTripStatus is started from onStart, so data may arrive before or after the map.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLongClick();
        priceFormat = activity.appHelper.getCurrencyFormat(activity.sessionStore.getCurrencyCode());
        activity.setToolbarBackground(false, R.color.color_white, 0);
        showProgress();
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        // Must exist before any location or click callback touches it; the marker, camera and
        // route code all read this list.
        routePoints = new ArrayList<>();
        jobStatusButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        cancelTripIcon.setOnClickListener(this);
        callCustomerButton.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        rentalTripView.setOnClickListener(this);
        initReceiverAndRepo();
        userImage.setVisibility(View.VISIBLE);
        tripNumberLayout.setVisibility(View.VISIBLE);


        // Seeds currentLatLng from the last known fix, so the first status answer can place the
        // driver marker and ask for the distance.
        activity.locationHelper.getLastLocation(
                location -> {
                    onInitialLocation(location);
                }

        );
        // The trip id may still be empty here; refreshTripStatus builds the reference again on
        // every successful answer.
        initTripDatabase();
        initRoutePolyline();
        initSound();
        // The socket channel is joined only when a trip id is stored.
        subscribeTripChannel();

    }

    /**
     * A long press on the target button stops the location service and starts it again 2 seconds
     * later. Returning true consumes the press, so the normal click that refits the camera does
     * not also fire.
     */
    private void setupLongClick() {
        targetLocationButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                activity.stopLocationService();
                // A Handler made without a looper uses the calling thread's looper, here the main
                // thread that runs click listeners.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startLocationService();
                    }
                }, 2000);
                return true;
            }
        });
    }

    /**
     * The reference is the child of the database root named by the stored trip id. With no trip id
     * the field keeps its previous value, and callers skip listener work while it is null.
     */
    private void initTripDatabase() {
        if (!TextUtils.isEmpty(activity.sessionStore.getTripId())) {
            tripDatabaseRef = FirebaseDatabase.getInstance()
                    .getReference()
                    .child(activity.sessionStore.getTripId());
        }
    }

    /**
     * Options for the driven path, 15 pixels wide. Points are added to it later, and
     * addLivePathPoint passes it to addPolyline.
     */
    private void initRoutePolyline() {
        pathPolyline = new PolylineOptions();
        pathPolyline.color(ResourcesCompat.getColor(activity.getResources(),
                R.color.color_app_red_path, null));
        pathPolyline.width(15);
    }

    /**
     * Only builds the filter of seven trip actions and the receiver. onStart registers the
     * receiver with the local broadcast manager and onStop removes it.
     */
    private void initReceiverAndRepo() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("eber.provider.USER_CANCEL_TRIP");
        intentFilter.addAction("eber.provider.PROVIDER_TRIP_END");
        intentFilter.addAction("eber.provider.PAYMENT_CARD");
        intentFilter.addAction("eber.provider.PAYMENT_CASH");
        intentFilter.addAction("eber.provider.USER_DESTINATION_UPDATE");
        intentFilter.addAction("eber.provider.TRIP_ACCEPTED_BY_ANOTHER_PROVIDER");
        intentFilter.addAction("eber.client.ACTION_TRIP_CANCEL_BY_ADMIN");

        tripReceiver = new TripStatusReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * Makes a one-stream pool, with AudioAttributes on Lollipop and newer and the older
     * constructor on the music stream before that. It then starts loading the beep and the pickup
     * notification samples.
     */
    private void initSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attributes)
                    .build();

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // A load status of 0 means the sample loaded; the flag reflects whichever load
                    // finished last.
                    soundLoaded = status == 0;
                }
            });
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundLoaded = status == 0;
                }
            });
        }

        // load returns ids at once, but playing them works only after loading completes, which is
        // why soundLoaded is checked before each play.
        beepSoundId = soundPool.load(activity, R.raw.beep, 1);
        notifySoundId = soundPool.load(activity, R.raw.driver_notify_before_pickup, 1);
    }

    /**
     * A rental trip is one with a non-empty car rental id; trip must already be set.
     */
    private boolean isRentalTrip() {
        return !TextUtils.isEmpty(trip.getCarRentalId());
    }


    /**
     * Handles the fragment's buttons and the toolbar icon, which setTripHeaderMode and
     * showUpdateStatus attach with this fragment as listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnJobStatus:
                // At 9 the button ends the trip through the two-tap confirmation instead of
                // sending a status.
                if (jobStatus == 9) {
                    onEndTripClicked();

                    return;
                }
                // Going to 6 starts the ride, so the stored waypoints are cleared and the start
                // point recorded before the status request goes out.
                if (jobStatus == 6) {
                    startTripWaypoints();
                }
                // A fresh fix is fetched first, so updateProviderStatus sends the driver's current
                // coordinates with the new status.
                activity.locationHelper.getLastLocation(
                        location -> {
                            onJobStatusLocation(location);
                        }

                );
                break;
            case R.id.ivCancelTrip:
                showCancelTripDialog();
                break;
            case R.id.btnAccept:
                respondToRequest(1, false);
                break;
            case R.id.btnReject:
                respondToRequest(0, false);
                break;
            case R.id.btnCallCustomer:
                // Both country code and phone must be present; otherwise only a toast is shown.
                if (!TextUtils.isEmpty(
                        activity.currentTrip.getPhoneCountryCode())
                        && !TextUtils
                        .isEmpty(activity.currentTrip.getUserPhone())) {
                    // With call masking the server places the call through makeVoiceCall. Without
                    // it the dialer opens with the country code and number joined, so +1 and
                    // 5550100 give +15550100.
                    if (activity.sessionStore.isCallMaskingEnabled()) {
                        requestCallCustomer();
                    } else {
                        activity.dialNumber(
                                activity.currentTrip.getPhoneCountryCode()
                                        + activity.currentTrip
                                        .getUserPhone());
                    }
                } else {
                    DialogUtils.showToast(
                            activity
                                    .getResources()
                                    .getString(
                                            R.string.text_phone_not_available),
                            activity);
                }
                break;
            case R.id.btnChat:
                openChat();
                break;
            case R.id.ivToolbarIcon:

                // Once jobStatus is 6 or 9, navigation goes to the destination, and a trip with no
                // destination address only gets a toast. Before that, navigation goes to the
                // pickup.
                if (jobStatus == 9
                        || jobStatus == 6) {
                    if (destinationAddress.isEmpty()) {
                        DialogUtils.showToast(activity.getResources().getString(
                                R.string.text_no_destination), activity);
                        return;
                    }
                    openNavigation(destinationLatLng);
                } else {
                    openNavigation(pickUpLatLng);
                }
                break;
            case R.id.ivTipTargetLocation:
                if (googleMap == null) {
                    return;
                }

                // Refits the camera, animated, to whatever routePoints last held; before the map
                // is ready the tap does nothing.
                fitCameraBounds(true, routePoints);
                break;
            case R.id.tvRentalTrip:
                showRentalPackages();
                break;

        }
    }

    /**
     * Request-screen layout: accept and reject buttons and the countdown text show, and the camera
     * frames the driver and the pickup. destinationLatLng is pointed at the pickup at this stage.
     */
    private void showAcceptedTripRoute() {
        requestAcceptLayout.setVisibility(View.VISIBLE);
        setTripHeaderMode(1);
        activity.timerTextView.setVisibility(View.VISIBLE);
        updateStatusLayout.setVisibility(View.GONE);
        routePoints.clear();
        // The destination marker is moved onto the pickup, so the map shows only the pickup as a
        // target here.
        destinationLatLng = pickUpLatLng;
        if (destinationMarker != null) destinationMarker.setPosition(destinationLatLng);
        routePoints.add(currentLatLng);
        routePoints.add(pickUpLatLng);
        fitCameraBounds(true, routePoints);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in rootView because onViewCreated looks up every child through it.
        rootView = inflater.inflate(R.layout.fragment_trip, container, false);
        return rootView;
    }

    /**
     * Asks the server for the routes it stored for this trip and draws them. Statuses 4 and 6 use
     * the pickup-to-destination route and status 2 the start-to-pickup route. When the server has
     * none, requestDirections fetches one from the Directions service. Status 6 also loads the
     * recorded driven points into pathPolyline. Other statuses draw nothing, and path drawing must
     * be enabled in the session settings.
     */
    private void drawTripPath() {
        if (activity.sessionStore.isPathDrawEnabled() && trip != null) {
            JSONObject parameters = new JSONObject();
            try {

                parameters.put("trip_id", activity.sessionStore.getTripId());
                parameters.put("token", activity.sessionStore.getSessionToken());
                parameters.put("provider_id",
                        activity.sessionStore.getProviderId());

                ApiClient.getClient().create(ProviderApi.class)
                        .getGoogleMapPath(ApiClient.toJsonBody(parameters))
                        .enqueue(new Callback<TripPathResponse>() {

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onResponse(
                                    Call<TripPathResponse> call,
                                    Response<TripPathResponse> response) {


                                // The HTTP result is checked before body() is read; an
                                // unsuccessful response does nothing.
                                if (DateFormats.getInstance().isSuccessful(response)) {
                                    if (response.body().isSuccess()) {

                                        switch (trip.getIsProviderStatus()) {
                                            case 4:
                                            case 6:
                                                Log.v("pathdraw status", " :PROVIDER_STATUS_ARRIVED");

                                                // Stored directions come back as the raw Directions
                                                // JSON string. The shared Gson parses it into the
                                                // same model that requestDirections uses.
                                                String googlePickToDest = response.body().getTriplocation().getGooglePickUpLocationToDestinationLocation();
                                                if (destinationLatLng != null) {

                                                    if (TextUtils.isEmpty(googlePickToDest)) {
                                                        // Skipped while another directions request is in
                                                        // flight; the next drawTripPath call asks again.
                                                        if (isRouteRequestAllowed) {
                                                            requestDirections(pickUpLatLng, destinationLatLng, activity.sessionStore.isPathDrawEnabled());
                                                            Log.v("pathdraw TextUtils.isEmpty",
                                                                    " :" + googlePickToDest
                                                            );
                                                        }
                                                    } else {
                                                        GoogleDirectionResponse
                                                                googleDirectionResponse = ApiClient.getGson().fromJson(googlePickToDest,
                                                                GoogleDirectionResponse.class
                                                        );
                                                        drawRoute(googleDirectionResponse);
                                                        Log.v("pathdraw else", " :"
                                                        );
                                                    }
                                                }
                                                // During the ride the recorded start-to-end points
                                                // become the driven path.
                                                if (trip.getIsProviderStatus() == 6) {
                                                    List<List<Double>>
                                                            PathLocations = response.body().getTriplocation()
                                                            .getStartTripToEndTripLocations();
                                                    if (!PathLocations.isEmpty()) {
                                                        int pathLocationSize = PathLocations.size();
                                                        // Filled only while empty, so repeated refreshes
                                                        // during the ride do not add the history again on
                                                        // top of the live points.
                                                        if (pathPolyline != null && pathPolyline.getPoints().isEmpty()) {
                                                            for (int i = 0; i < pathLocationSize; i++) {
                                                                List<Double>
                                                                        pathLocation = PathLocations.get(
                                                                        i
                                                                );

                                                                // Each recorded point is a two-number list with
                                                                // latitude first and longitude second, the same
                                                                // order as the trip's source and destination lists.
                                                                LatLng
                                                                        latlng = new LatLng(pathLocation.get(
                                                                        0), pathLocation.get(
                                                                        1)
                                                                );
                                                                Log.v("pathdraw latLng", " :" + latlng.toString()
                                                                );
                                                                pathPolyline.add(latlng);
                                                            }
                                                        }


                                                    }
                                                }
                                                break;

                                            case 2:
                                                String startToPickup = response.body().getTriplocation().getGooglePathStartLocationToPickUpLocation();
                                                if (TextUtils.isEmpty(startToPickup)) {
                                                    // Status 2 routes from the driver's current
                                                    // position. This local name hides the field of the
                                                    // same name, and activity.currentLocation must be
                                                    // set.
                                                    final LatLng currentLatLng = new LatLng(activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude());
                                                    if (isRouteRequestAllowed) {
                                                        requestDirections
                                                                (currentLatLng, pickUpLatLng, activity.sessionStore.isPathDrawEnabled()

                                                                );

                                                        Log.v("pathdraw isNeedCalledGooglePath",
                                                                currentLatLng + " : " + pickUpLatLng);
                                                    }
                                                } else {
                                                    GoogleDirectionResponse
                                                            googleDirectionResponse = ApiClient.getGson().fromJson(startToPickup,
                                                            GoogleDirectionResponse.class
                                                    );
                                                    drawRoute(googleDirectionResponse);
                                                }

                                                break;
                                        }


                                    }
                                }
                            }


                            @Override
                            public void onFailure(
                                    Call<TripPathResponse> call,
                                    Throwable t) {
                                AppLogger.logError(TripFragment.class
                                        .getSimpleName(), t);
                            }
                        });
            } catch (JSONException e) {
                AppLogger.logError(tag,
                        e);
            }
        }
    }

    /**
     * Swaps the request layout for the status layout once the trip is accepted. It hides the
     * countdown text and shows the pickup title with the navigation icon in the toolbar.
     */
    private void showUpdateStatus() {

        updateStatusLayout.setVisibility(View.VISIBLE);
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_pick_up_address));
        activity.setToolbarIcon(AppCompatResources.getDrawable(activity, R.drawable.send), this);
        requestAcceptLayout.setVisibility(View.GONE);
        activity.timerTextView.setVisibility(View.GONE);
        setTripHeaderMode(1);

    }

    /**
     * Opens the chat screen with a slide transition. The chat button is hidden here, and
     * updateTripState shows it again on the next refresh of an accepted trip.
     */
    private void openChat() {
        chatButton.setVisibility(View.GONE);
        Intent intent = new Intent(activity, ChatActivity.class);

        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Cancels the once-a-minute estimate task; the flag keeps cancel from being called on a timer
     * that was never started.
     */
    private void stopEstimateTimer() {
        if (isEstimateTimerRunning) {
            isEstimateTimerRunning = false;
            estimateTimer.cancel();
        }
    }

    /**
     * The Timer first runs 1 second from now and then every 60 seconds. EstimateTimeTask shows its
     * count and then adds one, so a total of 12 shows 12 at 1 s, 13 at 61 s and 14 at 121 s.
     * Nothing happens when the fragment is not attached or the timer already runs.
     */
    private void startEstimateTimer(int time) {
        if (isAdded() && !isEstimateTimerRunning) {
            isEstimateTimerRunning = true;
            estimateTimer = null;
            estimateTimer = new Timer();
            estimateTimer.scheduleAtFixedRate(new EstimateTimeTask(time), 1000, 60000);
        }
    }

    /**
     * Asks for a toll amount before the trip is completed at latLng, and an open toll dialog
     * blocks a second one. Both buttons end in checkDestination, so the end-trip flow goes on
     * whether or not a toll is entered.
     */
    private void showTollDialog(final LatLng latLng) {
        if (tollDialog != null && tollDialog.isShowing()) {
            return;
        }

        tollDialog = new InputDialog(
                getActivity(),
                activity.getResources().getString(R.string.text_toll_dialog_title),
                activity.getResources().getString(R.string.text_apply),
                activity.getResources().getString(R.string.text_cancel),
                activity.getResources().getString(R.string.text_enter_toll_amount),
                true
        ) {
            @Override
            public void onCloseClick() {

            }

            @Override
            public void onNegativeClick() {
                // Declining counts as no toll.
                tollAmount = 0;
                checkDestination(latLng);
                tollDialog.dismiss();
            }


            @Override
            public void onPositiveClick(EditText editText) {
                // The text is trimmed and parsed as a double, so 12.50 gives 12.5. Empty or
                // non-numeric input falls through to the toast, and the dialog stays open.
                String amountString = editText.getText().toString().trim();

                if (!TextUtils.isEmpty(amountString)) {
                    try {
                        tollAmount = Double.valueOf(amountString);

                        checkDestination(latLng);

                        tollDialog.dismiss();
                        return;

                    } catch (NumberFormatException e) {
                    }
                }

                DialogUtils.showToast(
                        activity.getResources().getString(R.string.text_plz_enter_amount),
                        activity
                );

            }


        };
        tollDialog.initDialog();

        tollDialog.show();
    }

    /**
     * Closes the full-screen progress from showProgress if it is open; errors while dismissing are
     * only printed.
     */
    private void dismissProgress() {
        try {
            if(progressDialog!=null){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The countdown is cancelled and its text cleared only when it is running and the shared timer
     * exists. The beep is stopped in every case, because onTick may have started it.
     */
    private void stopTripTimer() {
        if (isTripTimerRunning) {
            if (tripCountDownTimer != null) {
                isTripTimerRunning = false;
                tripCountDownTimer.cancel();
                tripCountDownTimer = null;
                activity.timerTextView.setText("");
            }
        }
        stopBeep();
    }

    /**
     * Shows a non-cancelable, full-height, transparent dialog with a spinning progress view and no
     * dim; the first trip status answer closes it through dismissProgress. Nothing is shown while
     * the activity is finishing.
     */
    private void showProgress() {
        if (!activity.isFinishing()) {
            try {
                progressDialog = new Dialog(activity);

                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
                progressDialog.getWindow().setBackgroundDrawable(new
                        ColorDrawable(Color.TRANSPARENT));
                CustomCircularProgressView progressView = progressDialog
                        .findViewById(R.id.ivProgressBarTwo);
                progressView.startProgress();
                progressDialog.setCancelable(false);
                WindowManager.LayoutParams params = progressDialog
                        .getWindow().getAttributes();
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                progressDialog.getWindow().setAttributes(params);
                progressDialog.getWindow().setDimAmount(0.0f);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Clears the locations LocationStore has stored; LocationCallback then records the start
     * point and sends it (sendLocationUpdate).
     */
    public void startTripWaypoints() {
        LocationStore.getInstance(activity).clearLocations(new LocationCallback(this));
    }

    /**
     * End trip needs two taps within 400 ms. The first tap only arms isEndTripPending and changes
     * the button text. A second tap while armed shows progress and fetches a fix for
     * handleLocation, which leads on to reverse geocoding, the optional toll dialog, the
     * destination check and completion.
     */
    private void onEndTripClicked() {
        if (isEndTripPending) {
            isEndTripPending = false;
            DialogUtils.showProgress(
                    activity,
                    activity.getResources().getString(R.string.msg_waiting_for_trip_end),
                    false,
                    null
            );

            jobStatusButton.setText(activity.getResources().getString(R.string.text_trip_is_ending));
            activity.locationHelper.getLastLocation(location ->
                    handleLocation(location));

            return;
        } else {
            isEndTripPending = true;
            jobStatusButton.setText(activity.getResources().getString(R.string.text_tab_again_end_trip));
            DialogUtils.showToast(activity.getResources().getString(R.string.text_tab_again_end_trip), activity);
            // After 400 ms an unconfirmed first tap is dropped and the button reads End trip
            // again. If the second tap already came, the ending text stays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isEndTripPending) {
                        jobStatusButton.setText(activity.getResources().getString(R.string.text_end_trip));
                    }
                    isEndTripPending = false;
                }
            }, 400);
        }
    }

    /**
     * Hides the keyboard before closing; when nothing in the dialog has focus, a new View stands
     * in as the token source.
     */
    private void dismissCancelDialog() {
        if (cancelTripDialog != null && cancelTripDialog.isShowing()) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = cancelTripDialog.getCurrentFocus();
            if (focusView == null) {
                focusView = new View(activity);
            }
            inputMethodManager.hideSoftInputFromWindow(
                    focusView.getWindowToken(), 0
            );
            cancelTripDialog.dismiss();
            cancelTripDialog = null;
        }
    }

    private void showCancelTripDialog() {
        if (cancelTripDialog != null && cancelTripDialog.isShowing()) {
            return;
        }
        cancelTripDialog = new Dialog(activity);
        cancelTripDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelTripDialog.setContentView(R.layout.dialog_cancle_trip_reason);
        final MyFontEdittextView cancelReasonView = (MyFontEdittextView) cancelTripDialog
                .findViewById(R.id.etOtherReason);
        final RadioButton reasonOne = (RadioButton) cancelTripDialog
                .findViewById(R.id.rbReasonOne);
        final RadioButton reasonTwo = (RadioButton) cancelTripDialog
                .findViewById(R.id.rbReasonTwo);
        final RadioButton reasonThree = (RadioButton) cancelTripDialog
                .findViewById(R.id.rbReasonThree);
        final RadioButton reasonOther = (RadioButton) cancelTripDialog
                .findViewById(R.id.rbReasonOther);
        RadioGroup radioGroup = (RadioGroup) cancelTripDialog
                .findViewById(R.id.dialogRadioGroup);
        cancelTripDialog.findViewById(R.id.btnIamSure)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other's text is read at confirmation time, so edits made after picking
                        // Other are included.
                        if (reasonOther.isChecked()) {
                            cancelReason = cancelReasonView.getText()
                                    .toString();
                        }
                        if (!cancelReason.isEmpty()) {
                            cancelTrip(cancelReason);
                            dismissCancelDialog();
                        } else {
                            DialogUtils.showToast(activity.getResources().getString(
                                    R.string.msg_plz_give_valid_reason),
                                    activity);
                        }
                    }
                });
        cancelTripDialog.findViewById(R.id.btnCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelReason = "";

                        dismissCancelDialog();
                    }
                });
        radioGroup
                .setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    RadioGroup group, int checkedId) {
                                // A fixed reason copies its label into cancelReason and hides the
                                // text box. Other only shows the box and leaves cancelReason as it
                                // was until confirmation.
                                switch (checkedId) {
                                    case R.id.rbReasonOne:
                                        cancelReason = reasonOne.getText()
                                                .toString();
                                        cancelReasonView.setVisibility(View.GONE);
                                        break;
                                    case R.id.rbReasonOther:
                                        cancelReasonView
                                                .setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.rbReasonThree:
                                        cancelReason = reasonThree.getText()
                                                .toString();
                                        cancelReasonView.setVisibility(View.GONE);
                                        break;
                                    case R.id.rbReasonTwo:
                                        cancelReason = reasonTwo.getText()
                                                .toString();
                                        cancelReasonView.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        }
                );
        WindowManager.LayoutParams params = cancelTripDialog.getWindow()
                .getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        cancelTripDialog.getWindow().setAttributes(params);
        cancelTripDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        cancelTripDialog.setCancelable(false);
        cancelTripDialog.show();
    }

    private void hideCancelIcon() {
        cancelTripIcon.setVisibility(View.GONE);
    }

    /**
     * Shows this trip's rental package from the last status answer: the name, base price, the time
     * and distance it covers, and the per-minute and per-unit prices for extra use. Needs both a
     * status answer and trip.
     */
    private void showRentalPackages() {
        if (tripStatusResponse != null && !activity.isFinishing()) {
            final CityType selectedRentalPackage = tripStatusResponse.getTripService();

            final Dialog dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_rental_packages);


            TextView tvPackageName = (TextView) dialog.findViewById(R.id.tvPackageName);

            TextView tvPackageInfo = (TextView) dialog
                    .findViewById(R.id.tvPackageInfo);

            TextView tvPackageUnitPrice = (TextView) dialog
                    .findViewById(R.id.tvPackageUnitPrice);

            TextView tvPackagePrice = (TextView) dialog
                    .findViewById(R.id.tvPackagePrice);

            View btnOk = dialog.findViewById(R.id.btnOk);

            btnOk.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );


            String baseFare = priceFormat.format(selectedRentalPackage.getBasePrice());

            // A package covering 60 and 10 reads as 60, the minutes label, then & 10 and the
            // distance unit label, with the numbers in the shared decimal format.
            String packageUnit = DateFormats.getInstance().decimalFormat.format(selectedRentalPackage.getBasePriceTime())
                    + activity.getResources().getString(R.string.text_unit_mins)
                    + " & " + DateFormats.getInstance().decimalFormat.format(selectedRentalPackage.getBasePriceDistance())
                    + DialogUtils.getUnitString(activity, trip.getUnit());


            String unitFare = priceFormat.format(selectedRentalPackage.getPriceForTotalTime())
                    + activity.getResources().getString(R.string.text_unit_per_min);

            String unitDistanceFare = priceFormat.format(selectedRentalPackage.getPricePerUnitDistance())
                    + "/" + DialogUtils.getUnitString(activity, trip.getUnit());


            // Both extra-use prices go into the msg_for_extra_charge template, distance price
            // first.
            String info = activity.getResources()
                    .getString(R.string.msg_for_extra_charge, unitDistanceFare, unitFare);


            tvPackageName.setText(selectedRentalPackage.getTypename());

            tvPackagePrice.setText(baseFare);

            tvPackageUnitPrice.setText(packageUnit);

            tvPackageInfo.setText(info);


            WindowManager.LayoutParams params = dialog
                    .getWindow().getAttributes();

            params.width = WindowManager.LayoutParams.MATCH_PARENT;


            dialog.getWindow().setAttributes(params);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();

        }
    }

    /**
     * Opens a chooser whose main choice is the Google Maps navigation intent and whose extra
     * initial choice is a second navigation app's intent. Both are pinned to their packages and
     * pointed at latLng. A null target does nothing.
     */
    private void openNavigation(LatLng latLng) {

        if (latLng != null) {

            String latitude = String.valueOf(latLng.latitude);

            String longitude = String.valueOf(latLng.longitude);

            String wazeUrl = "waze://?ll=" + latitude + ", " + longitude + "&navigate=yes";

            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazeUrl));

            wazeIntent.setPackage("com.waze");


            String googleUrl = "google.navigation:q=" + latitude + "," + longitude;

            Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));

            googleIntent.setPackage("com.google.android.apps.maps");

            Intent chooserIntent = Intent.createChooser(googleIntent, activity.getString(R.string.app_name));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{wazeIntent});
            activity.startActivity(chooserIntent);
        }
    }

    /**
     * Opens the invoice only while attached, so late network or broadcast callbacks after the
     * fragment is gone do nothing.
     */
    private void finishTripFlow() {
        if (isAdded()) {
            activity.openInvoice();
        }
    }

    /**
     * Returns to the main map screen, passing false, only while attached.
     */
    private void refreshMainScreen() {
        if (isAdded()) {
            activity.openMapFragment(false);
        }
    }

    /**
     * Tells the driver the masked call is being placed; OK only closes the dialog.
     */
    private void showCallDialog() {
        new CallDialog(activity, activity.getResources().getString(R.string.text_call_message)) {
            @Override
            public void onClickOk() {
                dismiss();
            }
        }.show();
    }

    /**
     * Listens on the socket channel named by the trip id in single quotes, so id abc gives 'abc'.
     * The listener is removed before it is added, so repeated calls do not register it twice.
     * Without a socket manager or a trip id nothing happens.
     */
    private void subscribeTripChannel() {
        final SocketManager socketManager = SocketManager.getInstance();
        if (socketManager != null) {
            if (!TextUtils.isEmpty(activity.sessionStore.getTripId())) {
                String providerChannelName = String.format("'%s'", activity.sessionStore.getTripId());
                socketManager
                        .getSocket()
                        .off(providerChannelName, socketListener);
                socketManager
                        .getSocket()
                        .on(providerChannelName, socketListener);
            }
        }
    }

    /**
     * Sends the location payload (with the stored waypoints) to the server over the socket.
     */
    final void sendLocationUpdate(JSONObject payload) {
        final SocketManager socketManager = SocketManager.getInstance();
        if (socketManager != null) {
            socketManager.getSocket().emit("update_location", payload);
        }
    }

    /**
     * Asks the server to place a masked call for this trip with type 0. On any response the call
     * dialog shows and the call button is disabled for 5 seconds, so no repeat request can be made
     * in that time. On failure only the progress is hidden.
     */
    private void requestCallCustomer() {
        DialogUtils.showProgress(activity, "", false, null);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", activity.sessionStore.getTripId());
            parameters.put("type", 0);
            ApiClient.getClient()
                    .create(ProviderApi.class)
                    .makeVoiceCall(ApiClient.toJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onResponse(
                                Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgress();
                            showCallDialog();
                            callCustomerButton.setEnabled(false);
                            new Handler()
                                    .postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            callCustomerButton.setEnabled(true);

                                        }
                                    }, 5000);
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            DialogUtils.hideProgress();
                            AppLogger.logError(TripFragment.class
                                    .getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Last step before reverse geocoding in the end-trip flow. A null fix ends the flow with a
     * toast and hides the progress that onEndTripClicked showed.
     */
    private void handleLocation(Location location) {
        activity.currentLocation = location;
        if (activity.currentLocation != null) {
            activity.updateLocation(activity.currentLocation);
            reverseGeocode(activity.currentLocation);
        } else {
            DialogUtils.hideProgress();
            DialogUtils.showToast(activity.getResources().getString(R.string.text_location_not_found), activity);
        }
    }

    /**
     * Reverse geocodes the end-trip fix with the Geocoding service and goes on only while
     * jobStatus is 9. The address falls back to No address found when parsing gives nothing. A
     * toll trip opens the toll dialog; any other trip goes straight to checkDestination with a
     * toll of 0.
     */
    private void reverseGeocode(final Location location) {
        DialogUtils.showProgress(activity, "", false, null);
        HashMap<String, String> map = new HashMap<>();
        map.put("latlng", location.getLatitude() + "," + location.getLongitude());
        map.put("key", activity.sessionStore.getGoogleServerKey());
        new ApiClient().buildClient(ApiConstants.GOOGLE_API_URL).create(ProviderApi.class).geocode(map)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        AppLogger.logError(TripFragment.class.getSimpleName(), t);
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (DateFormats.getInstance().isSuccessful(response)) {
                            DialogUtils.hideProgress();
                            try {
                                if (response.body() != null) {
                                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                    HashMap<String, String> addressMap = activity.apiManager
                                            .parseGeocode(response.body().string());
                                    if (jobStatus == 9) {
                                        if (addressMap != null) {
                                            selectedAddress = addressMap.get("formatted_address");
                                        } else {
                                            selectedAddress = "No address found";
                                        }
                                        // The toll dialog appears only for toll trips whose end
                                        // flag is still 0.
                                        if (trip.isToll() && trip.getIsTripEnd() == 0) {
                                            showTollDialog(latLng);
                                        } else {
                                            tollAmount = 0;
                                            checkDestination(latLng);
                                        }
                                    }
                                }
                            } catch (IOException e) {
                                AppLogger.logError(TripFragment.class.getSimpleName(), e);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches a fix asynchronously, stores it on the activity, passes it to
     * activity.updateLocation and updates currentLatLng; callers do not wait for it.
     */
    private void requestLocation() {
        activity.locationHelper.getLastLocation(
                location ->
                {
                    updateLocationAndLatLng(location);

                }
        );
    }

    /**
     * First fix at startup; it is stored on the activity and turned into currentLatLng without
     * being sent anywhere.
     */
    private void onInitialLocation(Location location) {
        activity.currentLocation = location;
        updateCurrentLatLng(location);
    }

    /**
     * Target of the delayed retry posted by drawRoute; it repeats the whole server path fetch.
     */
    private void redrawPath() {
        drawTripPath();
    }

    /**
     * Stores the fix fetched on the main-button tap, then sends jobStatus with it.
     */
    private void onJobStatusLocation(Location location) {
        activity.currentLocation = location;
        updateProviderStatus(jobStatus);
    }

    /**
     * Sends the next provider status, with the driver's coordinates when a fix is known. Starting
     * the ride (6) first zeroes the estimate time and distance. A successful answer replaces trip,
     * and updateJobStatus advances jobStatus and the button text. On failure a request-failure
     * message shows.
     */
    private void updateProviderStatus(int status) {
        if (status == 6) {
            setEstimateTime(0);
            setEstimateDistance(0);
        }
        // That fix arrives later and does not change the coordinates sent below, which come from
        // the fix onJobStatusLocation just stored.
        requestLocation();
        DialogUtils.showProgress(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", activity.sessionStore.getTripId());
            parameters.put("provider_id", activity.sessionStore.getProviderId());
            parameters.put("token", activity.sessionStore.getSessionToken());
            parameters.put("is_provider_status", status);
            Location currentLocation = activity.currentLocation;
            if (currentLocation != null) {
                parameters.put("latitude", currentLocation.getLatitude());
                parameters.put("longitude", activity.currentLocation.getLongitude());
            }
            ApiClient.getClient().create(ProviderApi.class)
                    .setTripStatus(ApiClient.toJsonBody(parameters))
                    .enqueue(new Callback<TripStatusResponse>() {
                        @Override
                        public void onFailure(Call<TripStatusResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(activity);
                        }

                        @Override
                        public void onResponse(Call<TripStatusResponse> call, Response<TripStatusResponse> response) {
                            if (DateFormats.getInstance().isSuccessful(response)) {
                                boolean isSuccess = response.body().isSuccess();
                                DialogUtils.hideProgress();
                                if (isSuccess) {
                                    trip = response.body().getTrip();
                                    updateJobStatus();
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Stores the fix on the activity, passes it to activity.updateLocation and refreshes
     * currentLatLng.
     */
    private void updateLocationAndLatLng(Location location) {
        activity.currentLocation = location;
        activity.updateLocation(activity.currentLocation);
        updateCurrentLatLng(activity.currentLocation);
    }

    /**
     * Slides the marker from its position to endPoint over 3 seconds with linear timing, using the
     * interpolator on each frame. When the whole move is over 5 m, each frame also asks
     * animateCamera to follow with the heading from start to end. animateCamera ignores these
     * calls while an earlier camera animation runs.
     */
    private void animateMarker(final Marker marker,
                               final LatLng endPoint,
                               final LatLngInterpolator latLngInterpolator,
                               final float bearing) {
        if (marker != null) {
            final LatLng startPosition = marker.getPosition();
            final LatLng finalPosition = new LatLng(endPoint.latitude, endPoint.longitude
            );
            ValueAnimator valueAnimator = ValueAnimator
                    .ofFloat(0, 1);
            valueAnimator.setDuration(3000);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(
                        ValueAnimator valueAnimator) {
                    try {
                        float movePercent = valueAnimator
                                .getAnimatedFraction();
                        // A fraction of 0 gives the start and 1 the end, with the points in
                        // between computed by the interpolator.
                        LatLng position = latLngInterpolator.interpolate(movePercent, startPosition, finalPosition);
                        marker.setPosition(position);
                        marker.setAnchor(0.5f, 0.5f);
                        // Moves of 5 m or less leave the camera still.
                        if (distanceBetween(startPosition, endPoint) > 5) {
                            animateCamera(
                                    computeBearing(startPosition, new LatLng(endPoint.latitude, endPoint.longitude)),
                                    position
                            );
                        }

                    } catch (Exception ex) {
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(
                        Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            valueAnimator.start();
        }
    }


    /**
     * A null fix leaves the previous currentLatLng in place.
     */
    private void updateCurrentLatLng(Location location) {
        if (location != null) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Fits the camera to every point in the list with map_padding pixels of padding, either
     * animated or at once. An empty or null list leaves the camera alone. The map API throws when
     * the map has no size yet, and updateMarkers catches that on its first call.
     */
    private void fitCameraBounds(boolean animate, ArrayList<LatLng> _routePoints) {
        if (_routePoints != null && !_routePoints.isEmpty()) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (int i = 0; i < _routePoints.size(); i++) {
                boundsBuilder.include(_routePoints.get(i));
            }
            LatLngBounds bounds = boundsBuilder.build();
            int padding = activity.getResources()
                    .getDimensionPixelOffset(R.dimen.map_padding);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
                    padding
            );
            if (animate) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
        }
    }


    /**
     * Creates or moves the driver, pickup and destination markers and rebuilds routePoints. The
     * first call, with no driver marker yet, places the car icon and jumps the camera to fit.
     * Later calls copy in the vehicle image from driverCarImage and animate the marker. Nothing
     * happens without a map or a current position.
     */
    private void updateMarkers(LatLng _currentLatLng, LatLng _pickUpLatLng, LatLng _destinationLatLng,
                               float bearing
    ) {
        if (googleMap != null) {
            routePoints.clear();
            boolean isFirstTime = false;
            if (_currentLatLng != null) {
                if (driverMarker == null) {
                    isFirstTime = true;
                    BitmapDescriptor icon =
                            BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromDrawable(AppCompatResources.getDrawable(activity, R.drawable.driver_car)));
                    driverMarker = googleMap
                            .addMarker(new MarkerOptions().position(_currentLatLng)
                                    .title(activity.getResources().getString(R.string.text_my_location))
                                    .icon(icon));
                    driverMarker.setAnchor(0.5f, 0.5f);
                } else {
                    // setTripData loads the vehicle pin into driverCarImage; until it has a
                    // drawable, the marker keeps its current icon.
                    if (driverCarImage.getDrawable() != null) {
                        driverMarker.setIcon(
                                BitmapDescriptorFactory.fromBitmap(
                                        DialogUtils
                                                .getBitmapFromDrawable(driverCarImage.getDrawable())
                                )
                        );
                    }
                    animateMarker(driverMarker, _currentLatLng, new LatLngInterpolator.LinearInterpolator(),
                            bearing
                    );
                }
                // routePoints always starts with the driver and is followed by one target chosen
                // below.
                routePoints.add(_currentLatLng);
                if (_pickUpLatLng != null) {
                    if (pickUpMarker == null) {
                        BitmapDescriptor iconPickUp =
                                BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromDrawable(
                                        AppCompatResources.getDrawable(activity, R.drawable.user_pin)));
                        pickUpMarker = googleMap
                                .addMarker(new MarkerOptions().position(_pickUpLatLng)
                                        .title(activity.getResources().getString(R.string.text_pick_up_loc))
                                        .icon(iconPickUp));
                    } else {
                        pickUpMarker.setPosition(_pickUpLatLng);
                    }
                }
                if (_destinationLatLng != null) {
                    if (destinationMarker == null) {
                        BitmapDescriptor iconDestination =
                                BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromDrawable(
                                        AppCompatResources.getDrawable(activity, R.drawable.destination_pin)));
                        destinationMarker = googleMap
                                .addMarker(new MarkerOptions().position(_destinationLatLng)
                                        .title(activity.getResources().getString(R.string.text_drop_location))
                                        .icon(iconDestination));
                    } else {
                        destinationMarker.setPosition(_destinationLatLng);
                    }
                }
                // These statuses frame the destination marker, all others the pickup marker
                switch (trip.getIsProviderStatus()) {
                    case 4:
                    case 6:
                    case 0:
                    case 2:
                        if (_destinationLatLng != null) {
                            routePoints.add(_destinationLatLng);
                        }
                        break;
                    default:
                        if (_pickUpLatLng != null) {
                            routePoints.add(_pickUpLatLng);
                        }
                        break;
                }
                // Only the first placement moves the camera here; later ones leave that to
                // animateMarker.
                if (isFirstTime) {
                    try {
                        fitCameraBounds(false, routePoints);
                    } catch (Exception e) {
                        AppLogger.logError(tag, e);
                    }
                }
            }
        }
    }


    /**
     * Shows the distance in the shared decimal format followed by distanceUnit, so setTripData
     * must have set the unit first.
     */
    private void setEstimateDistance(double distance) {
        estimateDistanceView.setText(
                String.format(
                        "%s %s",
                        activity.apiManager.decimalFormat.format(distance),
                        distanceUnit
                )
        );
    }


    /**
     * Ride layout: the labels switch to totals, the current trip's totals are shown, and the
     * estimate timer counts the time up by one each minute from the current total.
     */
    private void setTotalInfo() {
        distanceLabelView.setText(
                activity.getResources().getString(
                        R.string.text_total_distance));
        estLabelView.setText(
                activity.getResources().getString(
                        R.string.text_total_time));
        setEstimateDistance(activity.currentTrip.getTotalDistance());
        setEstimateTime(activity.currentTrip.getTotalTime());
        startEstimateTimer(activity.currentTrip.getTotalTime());
    }

    /**
     * The raw value is kept as the view's tag, a boxed Double, so onLocationUpdate can compare it
     * with the trip's total time.
     */
    final void setEstimateTime(double time) {
        estimateTimeView.setTag(time);
        estimateTimeView.setText(
                String.format("%s %s",
                        activity.apiManager.decimalFormat.format(time),
                        activity.getResources().getString(R.string.text_unit_mins)
                )
        );
    }

    /**
     * Copies the trip onto the screen and into CurrentTrip, then places the markers. This covers
     * the customer photo and name, the rental link, fixed-fare earnings, the vehicle pin, unit,
     * trip number, addresses and coordinates, payment mode and rating. Needs both trip and
     * tripStatusResponse.
     */
    private void setTripData() {
        Glide.with(activity)
                .load(activity.currentTrip.getUserProfileImage())
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .override(200, 200)
                .circleCrop()
                .into(userImage);

        CurrentTrip.getInstance().setTotalTime(trip.getTotalTime());
        CurrentTrip.getInstance().setTotalDistance(trip.getTotalDistance());

        rentalTripView.setVisibility(isRentalTrip() ? View.VISIBLE : View.GONE);
        userNameView.setText(String.format(
                "%s %s", CurrentTrip.getInstance()
                        .getUserFirstName(), CurrentTrip.getInstance()
                        .getUserLastName()));

        // Earnings show only for a fixed fare with a provider fee above 0.
        if (!trip.isFixedFare() || trip.getProviderServiceFees() <= 0) {
            earnLayout.setVisibility(View.GONE);
        } else {

            earnLayout.setVisibility(View.VISIBLE);

            earnView.setText(
                    priceFormat.format(trip.getProviderServiceFees()));
        }

        // The vehicle pin is loaded into driverCarImage at the pin dimension size and cached on
        // disk, and a load error falls back to the default car. updateMarkers later copies that
        // drawable onto the driver marker.
        Glide.with(activity.getApplicationContext())
                .load(ApiConstants.IMAGE_BASE_URL + tripStatusResponse.getMapPinImageUrl())
                .override(activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                        activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height)
                )
                .error(R.drawable.driver_car)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(driverCarImage);

        distanceUnit = DialogUtils.getUnitString(activity, trip.getUnit());

        tripNumberView.setText(String.valueOf(trip.getUniqueId()));

        destinationAddress = trip.getDestinationAddress();
        pickupAddressView.setText(trip.getSourceAddress());
        // Source coordinates are latitude at index 0 and longitude at index 1.
        pickUpLatLng = new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        // The destination is taken only when both numbers are present; otherwise destinationLatLng
        // keeps whatever it held before.
        if (trip.getDestinationLocation() != null && !trip.getDestinationLocation().isEmpty()
                && trip.getDestinationLocation().get(0) != null
                && trip.getDestinationLocation().get(1) != null) {
            destinationLatLng = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        }

        // The bearing comes from the activity's current fix, or is 0 when there is none.
        updateMarkers(currentLatLng, pickUpLatLng, destinationLatLng,
                activity.currentLocation != null
                        ? activity.currentLocation.getBearing() : 0
        );
        Log.v("pathdraw setTripData", " : pickup : " + pickUpLatLng + "destin : " + destinationLatLng + " crnt : " +
                currentLatLng
        );
        activity.setLastLocation(activity.currentLocation);
        // Payment modes 0 and 2 show as card, any other value as cash.
        if (trip.getPaymentMode() != 0 && 2 != trip.getPaymentMode()) {
            paymentModeView.setText(activity.getResources().getString(R.string.text_cash));
        } else {
            paymentModeView.setText(activity.getResources().getString(R.string.text_card));
        }
        ratingView.setText(
                activity.apiManager.ratingFormat
                        .format(CurrentTrip.getInstance().getUserRate()));
    }


    /**
     * Stores the map and sets up its UI before registering for location updates, so location
     * callbacks begin only once there is a map to draw on.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMapUi();
        activity.setLocationListener(this);
    }

    /**
     * Map type 3 is GoogleMap's terrain type. Top padding is the horizontal margin dimension and
     * bottom padding is map_padding_bottom; the padding also shifts where camera fits are centred.
     */
    private void setupMapUi() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(3);
        googleMap.setPadding(0,
                activity.getResources().getDimensionPixelOffset(R.dimen.dimen_horizontal_margin), 0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_padding_bottom)
        );
    }


    /**
     * Shows or hides the distance and time boxes together with their two dividers; showWaitTime
     * handles the wait box and the third divider.
     */
    private void setBottomPanelVisible(boolean isVisible) {
        if (isVisible) {
            totalDistanceLayout.setVisibility(View.VISIBLE);
            div1.setVisibility(View.VISIBLE);
            div2.setVisibility(View.VISIBLE);
            estTimeLayout.setVisibility(View.VISIBLE);
        } else {

            totalDistanceLayout.setVisibility(View.GONE);
            estTimeLayout.setVisibility(View.GONE);
            div1.setVisibility(View.GONE);
            div2.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the accept-or-reject countdown of timeLeft seconds, only once per fragment instance,
     * while attached and with no countdown running. A timeLeft of 0 or less rejects at once as a
     * timeout. Each tick shows the seconds left and manages the looping beep; when the countdown
     * finishes, the request is rejected as a timeout.
     */
    private void startWaitTimer(int timeLeft) {
        if (timeLeft > 0) {
            if (!isTripTimerRunning) {
                if (isAdded()) {
                    if (timerStartCount == 0) {
                        timerStartCount++;
                        // Seconds become milliseconds as a long, so 30 gives 30000 and large
                        // values cannot overflow an int.
                        final long milis = timeLeft * 1000L;
                        isTripTimerRunning = true;

                        if (tripCountDownTimer != null) {
                            tripCountDownTimer.cancel();
                            tripCountDownTimer = null;
                        }
                        tripCountDownTimer = new CountDownTimer(milis,
                                1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Whole seconds left, truncated, so 29999 ms shows 29s.
                                millisUntilFinished /= 1000;
                                activity.timerTextView
                                        .setText(millisUntilFinished + "s " + activity.getResources()
                                                .getString(R.string.text_remaining));
                                // While request sounds are enabled and the screen is started, the
                                // loop is kept on; playBeep does nothing if it already runs. With
                                // sounds off it is stopped on every tick.
                                if (activity.sessionStore.isRequestSoundEnabled()) {
                                    if (!isStopped) {
                                        playBeep();
                                    }
                                } else {
                                    stopBeep();
                                }
                            }

                            @Override
                            public void onFinish() {
                                respondToRequest(0, true);
                                stopBeep();
                            }
                        }.start();
                    }
                }
            }
        } else {
            respondToRequest(0, true);
        }
    }

    /**
     * Sets up the screen for the acceptance state. Values 0 and 2 show the request: chat hidden,
     * estimates as the settings allow, one distance-matrix request, the pickup route and the
     * countdown, plus the scheduled pickup time for trip type 5. Value 1 stops the countdown and
     * shows the status layout. Other values only show the chat button.
     */
    private void updateTripState() {
        chatButton.setVisibility(View.VISIBLE);
        switch (trip.getIsProviderAccepted()) {
            case 0:
            case 2:
                chatButton.setVisibility(View.GONE);
                setBottomPanelVisible(activity.sessionStore.isShowEstimation());
                if (!isDistanceRequested) {
                    isDistanceRequested = true;
                    requestDistanceMatrix(currentLatLng, pickUpLatLng);
                }
                showAcceptedTripRoute();
                if (!isStopped) {
                    startWaitTimer(activity.currentTrip.getTimeLeft());
                }

                if (trip.getTripType() == 5) {
                    scheduleLayout.setVisibility(View.VISIBLE);
                    try {
                        // The server time is parsed with the shared server format and shown in the
                        // trip's own time zone as hour and minute with AM or PM, so 21:05 shows
                        // 9:05 PM. A parse error hides the schedule row.
                        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("h:mm a",
                                Locale.US
                        );
                        simpleTimeFormat
                                .setTimeZone(TimeZone.getTimeZone(trip.getTimezone()));
                        String time = simpleTimeFormat
                                .format(DateFormats.getInstance().serverDateFormat.parse(trip
                                        .getScheduleStartTime()));
                        scheduleTimeView.setText(activity.getResources().getString(R.string.text_schedule_pickup_time) + " " + time);
                    } catch (ParseException e) {
                        scheduleLayout.setVisibility(View.GONE);
                        AppLogger.logError(TripFragment.class.getSimpleName(), e);
                    }
                }
                break;
            case 1:
                stopTripTimer();
                showUpdateStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the server provider status to the screen and to jobStatus. 9 goes to the invoice. 4
     * moves the target to the destination, shows both addresses, draws the route, stops the pickup
     * sound and arms Start trip. 6 stops the wait counter, shows totals and the destination
     * header, draws the route and arms End trip. 2 arms Arrived with the pickup as target. 1
     * refreshes the pickup estimate without changing jobStatus. 0 resets jobStatus to 2.
     */
    private void updateJobStatus() {
        switch (trip.getIsProviderStatus()) {
            case 9:
                hideCancelIcon();
                finishTripFlow();
                break;
            case 4:
                // A trip without a destination keeps the pickup as the target.
                if (trip.getDestinationLocation() != null && trip.getDestinationLocation().size() > 1) {
                destinationLatLng = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
                destinationMarker.setPosition(destinationLatLng);
                }
                setTripHeaderMode(0);

                drawTripPath();
                stopNotifySound();
                jobStatus = 6;

                jobStatusButton
                        .setText(activity.getResources().getString(R.string.text_trip_start));
                break;
            case 6:
                // Starting the ride ends waiting, so the wait counter stops and its box is swapped
                // back for the totals.
                stopWaitCountdown();
                setBottomPanelVisible(true);
                jobStatus = 9;
                jobStatusButton
                        .setText(activity.getResources().getString(R.string.text_end_trip));
                hideCancelIcon();
                setTripHeaderMode(2);

                setTotalInfo();
                drawTripPath();
                break;
            case 2:
                if (destinationMarker != null) destinationMarker.setPosition(pickUpLatLng);
                destinationLatLng = pickUpLatLng;
                jobStatus = 4;
                jobStatusButton
                        .setText(activity.getResources().getString(R.string.text_arrived));
                requestLocation();
                setBottomPanelVisible(activity.sessionStore.isShowEstimation());
                requestDistanceMatrix(currentLatLng, pickUpLatLng);

                setTripHeaderMode(1);
                break;
            case 1:
                requestLocation();
                setBottomPanelVisible(activity.sessionStore.isShowEstimation());
                requestDistanceMatrix(currentLatLng, pickUpLatLng);
                setTripHeaderMode(1);
                destinationLatLng = pickUpLatLng;
                if (destinationMarker != null) destinationMarker.setPosition(destinationLatLng);
                break;
            case 0:
                jobStatus = 2;
                break;
        }
    }

    /**
     * Sends accept (1) or reject (0), and only a reject carries the timeout flag. An accepted
     * answer switches to the status layout and reloads the trip. Any other result of a successful
     * HTTP answer returns to the main screen, first finishing the activity if it was opened
     * straight from the request.
     */
    private synchronized void respondToRequest(int response, boolean isTimeout) {
        // Stopping the countdown first keeps it from firing a timeout reject while this answer is
        // in flight.
        stopTripTimer();
        JSONObject parameters = new JSONObject();
        DialogUtils.showProgress(activity, "", false, null);
        try {
            parameters.put("trip_id", activity.sessionStore.getTripId());
            parameters.put("provider_id", activity.sessionStore.getProviderId());
            parameters.put("is_provider_accepted", response);
            parameters.put("token", activity.sessionStore.getSessionToken());
            if (response == 0) {
                parameters.put("is_request_timeout", isTimeout);
            }
            ApiClient.getClient().create(ProviderApi.class)
                    .respondToTrip(ApiClient.toJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onResponse(
                                Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                            if (DateFormats.getInstance().isSuccessful(response)) {
                                DialogUtils.hideProgress();
                                stopTripTimer();
                                if (response.body().isSuccess()) {
                                    if (1 == response.body().getIsProviderAccepted()) {
                                        showUpdateStatus();
                                        refreshTripStatus();
                                        return;
                                    } else {
                                        if (activity.sessionStore.isLaunchedFromRequest()) {
                                            activity.sessionStore.setLaunchedFromRequest(false);
                                            activity.finish();
                                        }
                                    }
                                }
                                refreshMainScreen();
                            }
                        }

                        @Override
                        public void onFailure(
                                Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Cancels the trip with the given reason. Success clears CurrentTrip and returns to the main
     * screen; a refusal shows the server's error code.
     */
    public void cancelTrip(String reason) {
        DialogUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_cancel_trip),
                false, null
        );

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", activity.sessionStore.getTripId());
            parameters.put("provider_id", activity.sessionStore.getProviderId());
            parameters.put("cancel_reason", reason);
            parameters.put("token", activity.sessionStore.getSessionToken());

            ApiClient.getClient().create(ProviderApi.class)
                    .cancelTrip(ApiClient.toJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onResponse(
                                Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            DialogUtils.hideProgress();
                            if (DateFormats.getInstance().isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    activity.currentTrip.clearData();
                                    refreshMainScreen();
                                } else {
                                    DialogUtils.showErrorCode(
                                            response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(
                                Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                            DialogUtils.hideProgress();
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * During the ride, appends the current position to pathPolyline and adds the whole accumulated
     * path to the map as a polyline. Called at the end of each camera animation and for fixes that
     * arrive while the fragment is not started.
     */
    private void addLivePathPoint() {


        if (trip.getIsProviderStatus() == 6) {
            pathPolyline.add(currentLatLng);
            googleMap.addPolyline(pathPolyline);
        }
    }

    /**
     * Moves the camera to endPoint at zoom 17, flat and turned to bearing, over 3 seconds. Only
     * one animation runs at a time: isCameraIdle is cleared here and set again when the animation
     * finishes or is cancelled, and both outcomes add a live path point.
     */
    private void animateCamera(float bearing, LatLng endPoint) {
        if (googleMap != null && isCameraIdle) {
            isCameraIdle = false;
            CameraPosition cameraPosition =
                    CameraPosition.builder(googleMap.getCameraPosition())
                            .target(endPoint).zoom(17)
                            .bearing(bearing)
                            .tilt(0.0f)
                            .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                    3000,
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            isCameraIdle = true;
                            addLivePathPoint();
                        }

                        @Override
                        public void onFinish() {
                            isCameraIdle = true;
                            addLivePathPoint();
                        }
                    }
            );
        }
    }

    // Counts up from the given wait time; negative values are the seconds left before waiting is charged
    private void startWaitCountdown(final int waitTimeSec) {
        // Starts only while attached and not already counting. The timer runs 24 hours with
        // 1-second ticks, which caps how long the counter can run.
        if (isAdded() && !isWaitTimerRunning) {
            showWaitTime(true);
            isWaitTimerRunning = true;
            tripCountDownTimer = null;
            tripCountDownTimer = new CountDownTimer(24 * 3600 * 1000L,
                    1000L) {


                long seconds = waitTimeSec;

                @Override
                public void onFinish() {
                    isWaitTimerRunning = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The count rises before it is shown. From -3 the ticks show 2s, 1s, 0s, then
                    // 1s and 2s, and at 1 the label changes from the start-after text to the
                    // wait-time text.
                    seconds++;
                    if (seconds > 0) {
                        if (TextUtils.equals(waitTimeLabel.getText().toString(),
                                activity.getResources()
                                        .getString(R.string.text_wait_time_start_after)
                        )
                                ) {
                            waitTimeLabel.setText(activity.getResources()
                                    .getString(R.string.text_wait_time));
                        }
                    }
                    // The sign is dropped on display, and the label tells the two phases apart.
                    waitTimeView.setText((seconds < 0 ?
                            (seconds * -1) : seconds) + "s");
                }
            }.start();
        }
    }

    /**
     * Draws only when the Directions status is "OK", and only while the screen is attached: a
     * route answered after the trip screen has closed is dropped.
     */
    private void drawRoute(GoogleDirectionResponse googleDirectionResponse) {
        if (isAdded() && googleDirectionResponse.getStatus().equals("OK")) {
            PolylineOptions
                    polylineOptions = new PolylineOptions();
            try {
                // Every step's encoded polyline, in every leg of every route, is decoded and
                // appended in order, so all routes in the answer end up in one line.
                for (int i = 0; i < googleDirectionResponse.getRoutes().size(); i++) {
                    RoutesItem routesItem = googleDirectionResponse.getRoutes().get(i);

                    for (int j = 0; j < routesItem.getLegs().size(); j++) {
                        LegsItem legsItem = routesItem.getLegs().get(j);

                        for (int k = 0; k < legsItem.getSteps().size(); k++) {
                            StepsItem stepsItem = legsItem.getSteps().get(k);
                            polylineOptions.addAll(PolyUtil.decode(stepsItem.getPolyline().getPoints()));
                            Log.v("pathdraw stepsItem", " :" + stepsItem.getPolyline().getPoints().toString()
                            );
                        }
                    }
                }
                if (destinationLatLng != null) {
                    Location destLocation = new Location("destLocation");
                    destLocation.setLatitude(destinationLatLng.latitude);
                    destLocation.setLongitude(destinationLatLng.longitude);
                    try {
                        EndLocation endLocation = googleDirectionResponse.getRoutes().get(0).getLegs().get(0)
                                .getEndLocation();
                        Location endLocationLocation = new Location("endLocation");
                        endLocationLocation.setLatitude(endLocation.getLat());
                        endLocationLocation.setLongitude(endLocation.getLng());
                        // If the route's first leg ends more than 500 m from destinationLatLng,
                        // the route is not drawn. The whole path fetch runs again after 1 second
                        // on the main looper, once; a route that again ends that far is drawn.
                        if (endLocationLocation.distanceTo(destLocation) > 500 && !isRouteRetried) {
                            isRouteRetried = true;
                            routeRetryHandler.postDelayed(this::redrawPath, 1000);
                            return;
                        }
                        isRouteRetried = false;
                    } catch (Exception exp) {
                        AppLogger.logError(tag, exp);
                    }
                }
            } catch (Exception exp) {
                AppLogger.logError(tag, exp);
            }

            // If parsing throws part-way, the points decoded so far are still drawn.
            polylineOptions.width(15);
            polylineOptions.color(ResourcesCompat.getColor(getResources(),
                            R.color.color_app_path, null
                    )
            );
            // The old planned route is removed before the new one is added, so exactly one shows
            // on the map.
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(polylineOptions);
        }
    }


    // Bearing in degrees from one point to another, worked out per quadrant
    private float computeBearing(LatLng fromLocation, LatLng toLocation) {
        // Callers here pass points more than 5 m apart (see animateMarker), so the two differences
        // are never both zero. Examples in (lat, lng): (0,0)→(1,1) gives 45; (1,0)→(0,1) gives 135;
        // (1,1)→(0,0) gives 225; (0,1)→(1,0) gives 315.
        double latitudeDifference = Math.abs(
                fromLocation.latitude - toLocation.latitude);
        double longitudeDifference = Math.abs(
                fromLocation.longitude - toLocation.longitude);
        if (fromLocation.latitude < toLocation.latitude
                && fromLocation.longitude < toLocation.longitude) {
            return (float) (Math.toDegrees(
                    Math.atan(longitudeDifference / latitudeDifference)));
        } else if (fromLocation.latitude >= toLocation.latitude
                && fromLocation.longitude < toLocation.longitude) {
            return (float) ((90 - Math.toDegrees(
                    Math.atan(longitudeDifference / latitudeDifference)))
                    + 90);
        } else if (fromLocation.latitude >= toLocation.latitude
                && fromLocation.longitude >= toLocation.longitude) {
            return (float) (Math.toDegrees(Math.atan(
                    longitudeDifference / latitudeDifference))
                    + 180);
        } else if (fromLocation.latitude < toLocation.latitude
                && fromLocation.longitude >= toLocation.longitude) {
            return (float) ((90 - Math.toDegrees(
                    Math.atan(longitudeDifference / latitudeDifference)))
                    + 270);
        }
        return -1;
    }


    /**
     * Stores a fetched pickup-to-destination route on the server as raw Directions JSON and sends
     * the start-to-pickup route as an empty string; the answer is only logged.
     */
    private void updatePathOnServer(String googleRouteResponse) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("trip_id", activity.sessionStore.getTripId());
            parameters.put("googlePathStartLocationToPickUpLocation", "");
            parameters.put("googlePickUpLocationToDestinationLocation", googleRouteResponse);
            parameters.put("token", activity.sessionStore.getSessionToken());
            parameters.put("provider_id", activity.sessionStore.getProviderId());
            ApiClient.getClient().create(ProviderApi.class)
                    .setGoogleMapPath(ApiClient.toJsonBody(parameters))
                    .enqueue(new Callback<IsSuccessResponse>() {

                        @Override
                        public void onResponse(
                                Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            Log.v("pathdraw chng loaction", "  : " + response.toString());


                        }

                        @Override
                        public void onFailure(
                                Call<IsSuccessResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Straight-line distance in metres between two points, from Location.distanceTo.
     */
    private float distanceBetween(LatLng startLatLng, LatLng endLatLng) {
        Location location = new Location("start");
        Location endLocation = new Location("end");
        endLocation.setLatitude(endLatLng.latitude);
        endLocation.setLongitude(endLatLng.longitude);
        location.setLatitude(startLatLng.latitude);
        location.setLongitude(startLatLng.longitude);
        return location.distanceTo(endLocation);
    }

    /**
     * Asks the Distance Matrix service for the distance and time from the driver to the target,
     * only when both points are known and estimates are enabled. The metres and seconds in the
     * answer are converted to the trip's unit and to minutes, then shown, except during the ride,
     * when totals show instead.
     */
    private void requestDistanceMatrix(LatLng providerLatLng, LatLng destinationLatLng) {
        if (providerLatLng != null && destinationLatLng != null) {
            if (activity.sessionStore.isShowEstimation()) {
                String origin = providerLatLng.latitude
                        + "," + providerLatLng.longitude;
                String destination = destinationLatLng.latitude
                        + "," + destinationLatLng.longitude;
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("origins", origin);
                map.put("destinations", destination);
                map.put("key", activity.sessionStore.getGoogleServerKey());
                new ApiClient()
                        .buildClient(ApiConstants.GOOGLE_API_URL)
                        .create(ProviderApi.class)
                        .getDistanceMatrix(map)
                        .enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(
                                    Call<ResponseBody> call,
                                    Response<ResponseBody> response) {
                                if (DateFormats.getInstance().isSuccessful(response)) {
                                    try {
                                        HashMap<String, String> values = activity.apiManager
                                                .parseDistanceMatrix(response.body().string());
                                        if (values != null) {
                                            double distance = Double.valueOf(values.get("distance"));
                                            double time = Double.valueOf(values.get("duration"));
                                            // Metres become miles at 0.000621371 per metre when
                                            // distanceUnit matches unit_code_0, and kilometres
                                            // otherwise; 5000 m gives about 3.107 or 5.0.
                                            distance *= (distanceUnit.equals(activity.getResources()
                                                    .getString(R.string.unit_code_0))) ? 0.000621371
                                                    : 0.001;
                                            // Seconds become minutes, so 540 gives 9.0.
                                            time /= 60.0;
                                            if (trip.getIsProviderStatus() != 6) {
                                                setEstimateTime(time);
                                                setEstimateDistance(distance);
                                            }
                                        }
                                    } catch (IOException e) {
                                        AppLogger.logError(TripFragment.class
                                                .getSimpleName(), e);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call,
                                          Throwable t) {
                                AppLogger.logError(TripFragment.class
                                        .getSimpleName(), t);
                            }
                        });
            }
        }
    }

    /**
     * Read errors are ignored, so the unread badge keeps its last state.
     */
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    /**
     * Shows the unread badge when any child of the trip node is a message of type 10 not yet read.
     * The scan stops at the first such message, and children with no value are skipped.
     */
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        boolean isHaveMessage = false;

        for (DataSnapshot snapData : dataSnapshot.getChildren()) {
            Message message = snapData.getValue(Message.class);
            if (message != null) {
                if (!message.isIs_read() && message.getType() == 10) {
                    isHaveMessage = true;

                    break;
                }
            }
        }

        haveMessageIcon.setVisibility(isHaveMessage ? View.VISIBLE : View.GONE);

    }

    /**
     * Handles each fix. Markers move while the fragment is started; otherwise only the driven path
     * grows. During the ride the trip's running totals show. Speed is updated, and near the pickup
     * the notify sound may play.
     */
    @Override
    public void onLocationUpdate(Location location) {

        updateCurrentLatLng(location);
        if (trip != null) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                updateMarkers(currentLatLng, pickUpLatLng, destinationLatLng,
                        activity.getBearing(activity.lastLocation, location)
                );
            } else {
                addLivePathPoint();
            }
            activity.setLastLocation(location);
            if (trip.getIsProviderStatus() == 6) {
                setEstimateDistance(activity.currentTrip.getTotalDistance());
                // The shown time only rises: the trip total replaces it only when larger than the
                // value in the tag, so a lower total never overwrites the minute count from
                // EstimateTimeTask.
                if (estimateTimeView.getTag() != null
                        && (double) estimateTimeView.getTag() < activity.currentTrip.getTotalTime()) {
                    double time = activity.currentTrip.getTotalTime();
                    setEstimateTime(time);
                }

            }
        }

        // Speed in metres per second times 3.6 is km/h, so 10 m/s shows 36.
        float speedValue = location.getSpeed() * 3.6f;
        if (!Float.isNaN(speedValue)) {
            speedView.setText(activity.apiManager.speedFormat.format(speedValue));
        }

        if (trip != null) {
            // At status 2, coming within 300 m of the pickup plays the notify sound if enabled.
            // isNotifyPlaying stops it from repeating until stopNotifySound runs at status 4.
            if (trip.getIsProviderStatus() == 2) {
                if (distanceBetween(currentLatLng, pickUpLatLng) <= 300
                        && activity.sessionStore.isPickUpSoundEnabled()) {
                    playNotifySound();
                }
            }
        }

    }


    /**
     * Fixed-fare and rental trips complete at latLng straight away. Other trips first ask the
     * server to check the destination and complete only when it agrees, otherwise showing its
     * error code. A null position only shows a toast.
     */
    private void checkDestination(LatLng latLng) {
        if (latLng != null) {
            if (trip != null && (trip.isFixedFare() || isRentalTrip())) {
                sendDestinationUpdate(latLng.latitude, latLng.longitude, selectedAddress, tollAmount);
            } else {
                DialogUtils.showProgress(activity, "Check Destination", false, null);

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("provider_id", activity.sessionStore.getProviderId());
                    jsonObject.put("trip_id", activity.sessionStore.getTripId());
                    jsonObject.put("token", activity.sessionStore.getSessionToken());
                    jsonObject.put("latitude", latLng.latitude);
                    jsonObject.put("longitude", latLng.longitude);

                    ApiClient.getClient().create(ProviderApi.class)
                            .checkDestination(ApiClient.toJsonBody(jsonObject))
                            .enqueue(
                                    new Callback<IsSuccessResponse>() {
                                        @Override
                                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                                        }

                                        @Override
                                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                            if (DateFormats.getInstance().isSuccessful(response)) {
                                                if (response.body().isSuccess()) {

                                                    sendDestinationUpdate(latLng.latitude, latLng.longitude, selectedAddress, tollAmount);

                                                } else {
                                                    DialogUtils.showErrorCode(
                                                            response.body().getErrorCode(), activity);
                                                }
                                            }
                                        }
                                    }
                            );
                } catch (JSONException e) {
                    AppLogger.logError(tag, e);
                }
            }
        } else {
            DialogUtils.showToast(activity.getResources().getString(R.string.text_location_not_found), activity);
        }
    }

    /**
     * Leaves the trip channel under the same quoted name used in subscribeTripChannel and cancels
     * the estimate timer so it does not tick after the view is gone.
     */
    @Override
    public void onDestroyView() {
        // Clears every marker and polyline from the map.
        if(googleMap!=null){
            googleMap.clear();
        }

        SocketManager socketManager = SocketManager.getInstance();
        if (socketManager != null) {
            if (!TextUtils.isEmpty(activity.sessionStore.getTripId())) {
                String channelName = String.format("'%s'", activity.sessionStore.getTripId());
                socketManager.getSocket().off(channelName);

            }
        }
        dismissProgress();
        if (estimateTimer != null) {
            estimateTimer.cancel();
            estimateTimer = null;
        }
        routeRetryHandler.removeCallbacksAndMessages(null);
        // Releases the sound pool, which stops any stream still playing.
        if (soundPool != null) {
            soundPool.release();
        }
        // MapView needs every lifecycle call forwarded; this destroy matches the onCreate in
        // onActivityCreated.
        mapView.onDestroy();
        rootView = null;
        super.onDestroyView();
    }

    /**
     * Forwards the pause to the MapView, as its lifecycle requires.
     */
    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Forwards the resume to the MapView, reconnects the socket and marks the trip screen as
     * visible in the session store.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        SocketManager.getInstance().connect();
        activity.sessionStore.setTripScreenVisible(true);
    }

    /**
     * The MapView keeps its own state in the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Each start reloads the trip, so changes made while stopped are picked up. The beep resumes
     * if a request countdown still runs. The chat badge listener and the trip broadcasts stay
     * attached until onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshTripStatus();
        activity.sessionStore.setTripScreenVisible(true);
        isStopped = false;
        if (isTripTimerRunning) {
            playBeep();
        }
        if (tripDatabaseRef != null) {
            tripDatabaseRef.addValueEventListener(this);
        }

        localBroadcastManager.registerReceiver(tripReceiver, intentFilter);

    }

    /**
     * Undoes onStart: sound and the wait counter stop, broadcasts and the database listener are
     * removed, and the estimate timer is cancelled. The next refresh restarts the wait counter
     * from the server's total wait time.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopBeep();

        stopWaitCountdown();

        isStopped = true;
        localBroadcastManager.unregisterReceiver(tripReceiver);
        if (tripDatabaseRef != null) {
            tripDatabaseRef.removeEventListener(this);
        }
        stopEstimateTimer();
    }

    /**
     * Binds every child view through rootView. This runs before onActivityCreated, which sets
     * their listeners.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (CustomEventMapView) rootView.findViewById(R.id.mapView);
        jobStatusButton = (MyFontButton) rootView
                .findViewById(R.id.btnJobStatus);
        requestAcceptLayout = (LinearLayout) rootView
                .findViewById(R.id.llRequestAccept);
        updateStatusLayout = (LinearLayout) rootView
                .findViewById(R.id.llUpDateStatus);
        rejectButton = (MyFontButton) rootView
                .findViewById(R.id.btnReject);
        acceptButton = (MyFontButton) rootView
                .findViewById(R.id.btnAccept);
        estimateDistanceView = (TextView) rootView
                .findViewById(R.id.tvEstimateDistance);
        estimateTimeView = (TextView) rootView
                .findViewById(R.id.tvEstimateTime);
        callCustomerButton = (ImageView) rootView
                .findViewById(R.id.btnCallCustomer);
        userImage = (ImageView) rootView
                .findViewById(R.id.ivUserImage);
        userNameView = (MyFontTextViewMedium) rootView
                .findViewById(R.id.tvUserName);
        pickupAddressView = (TextView) rootView
                .findViewById(R.id.tvMapPickupAddress);
        destinationAddressView = (TextView) rootView
                .findViewById(R.id.tvMapDestinationAddress);
        paymentModeView = (TextView) rootView
                .findViewById(R.id.tvPaymentMode);
        estLabelView = (MyFontTextViewMedium) rootView
                .findViewById(R.id.tvEstLabel);
        distanceLabelView = (MyFontTextViewMedium) rootView
                .findViewById(R.id.tvDistanceLabel);
        cancelTripIcon = (ImageView) rootView
                .findViewById(R.id.ivCancelTrip);
        targetLocationButton = (FloatingActionButton) rootView
                .findViewById(R.id.ivTipTargetLocation);
        tripNumberView = (TextView) rootView
                .findViewById(R.id.tvTripNumber);
        tripNumberLayout = (LinearLayout) rootView
                .findViewById(R.id.llTripNumber);
        totalDistanceLayout = (LinearLayout) rootView
                .findViewById(R.id.llTotalDistance);
        scheduleLayout = (LinearLayout) rootView
                .findViewById(R.id.llScheduleTrip);
        scheduleTimeView = (MyFontTextView) rootView
                .findViewById(R.id.tvScheduleTripTime);
        driverCarImage = (ImageView) rootView
                .findViewById(R.id.ivTripDriverCar);
        earnLayout = (LinearLayout) rootView
                .findViewById(R.id.llEarn);
        earnView = (TextView) rootView
                .findViewById(R.id.tvEarn);
        speedView = (MyFontTextView) rootView
                .findViewById(R.id.tvSpeed);
        chatButton = (ImageView) rootView
                .findViewById(R.id.btnChat);
        rentalTripView = (TextView) rootView.findViewById(R.id.tvRentalTrip);
        haveMessageIcon = (ImageView) rootView
                .findViewById(R.id.ivHaveMessage);
        ratingView = (TextView) rootView
                .findViewById(R.id.tvRatting);
        pickupDestinationImage = (ImageView) rootView
                .findViewById(R.id.ivPickupDestination);
        favouriteIcon = (ImageView) rootView.findViewById(R.id.ivYorFavouriteForUser);
        div1 = rootView.findViewById(R.id.div1);
        div2 = rootView.findViewById(R.id.div2);
        div3 = rootView.findViewById(R.id.div3);
        estTimeLayout = (LinearLayout) rootView.findViewById(R.id.llEstTime);
        waitTimeLayout = (LinearLayout) rootView.findViewById(R.id.llWaitTime);
        waitTimeView = (TextView) rootView.findViewById(R.id.tvWaitTime);
        waitTimeLabel = (TextView) rootView.findViewById(R.id.tvWaitTimeLabel);

    }

    /**
     * Showing swaps the distance and time boxes for the wait box and resets the label to the
     * start-after text. Hiding restores the boxes whatever the estimation setting is.
     */
    private void showWaitTime(boolean isShow) {
        if (isShow) {
            setBottomPanelVisible(false);
            waitTimeLayout.setVisibility(View.VISIBLE);
            div3.setVisibility(View.VISIBLE);
            waitTimeLabel.setText(activity.getResources().getString(R.string.text_wait_time_start_after));
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            div3.setVisibility(View.GONE);
            setBottomPanelVisible(true);
        }
    }

    /**
     * Cancels the wait counter through the shared timer field and restores the bottom panel; does
     * nothing when no wait counter runs.
     */
    private void stopWaitCountdown() {
        if (isWaitTimerRunning) {
            showWaitTime(false);
            isWaitTimerRunning = false;
            tripCountDownTimer.cancel();
        }
    }

    /**
     * Completes the trip at the given point with its address and toll, attaching the waypoints
     * LocationStore has recorded. After a successful HTTP answer the stored waypoints are cleared.
     * The invoice then opens on success; otherwise the error code shows and the button reads End
     * trip again.
     */
    private void sendDestinationUpdate(final double latitude, final double longitude, final String address,
                                       final double tollAmount
    ) {
        DialogUtils.showProgress(activity, "Check Destination", false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.sessionStore.getTripId());
            jsonObject.put("provider_id", activity.sessionStore.getProviderId());
            jsonObject.put("token", activity.sessionStore.getSessionToken());
            jsonObject.put("latitude", latitude);
            jsonObject.put("longitude", longitude);
            jsonObject.put("destination_address", address);
            jsonObject.put("toll_amount", tollAmount);


            LocationStore.getInstance(activity).loadLocations(
                    new LocationsListener() {
                        @Override
                        public void onLocations(JSONArray waypoint) {

                            // Waypoints are attached only when there is at least one; the request
                            // is sent either way.
                            if (waypoint.length() > 0) {
                                try {

                                    jsonObject.put("location", waypoint);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                            ApiClient.getClient().create(ProviderApi.class)
                                    .completeTrip(ApiClient.toJsonBody(jsonObject))
                                    .enqueue(new Callback<IsSuccessResponse>() {
                                        @Override
                                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                                        }

                                        @Override
                                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                                            if (DateFormats.getInstance().isSuccessful(response)) {
                                                DialogUtils.hideProgress();

                                                // Waypoints are cleared before the success flag is
                                                // read, so they are dropped whether or not the
                                                // server accepted the completion.
                                                LocationStore.getInstance(activity).clearLocations(
                                                        new CompletionListener() {
                                                            @Override
                                                            public void onComplete() {
                                                                if (response.body().isSuccess()) {
                                                                    finishTripFlow();
                                                                } else {
                                                                    DialogUtils.showErrorCode(
                                                                            response.body().getErrorCode(), activity);
                                                                    jobStatusButton.setText(activity.getResources().getString(R.string.text_end_trip));
                                                                }
                                                            }
                                                        }
                                                );

                                            }
                                        }
                                    });

                        }
                    }
            );


        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * Sets the address header for the trip stage. Mode 0 shows both addresses without icons under
     * the app name and hides an empty destination. Mode 1 shows only the pickup with its icon, the
     * pickup title and the navigation icon. Mode 2 shows only the destination with its icon, or a
     * no-destination message, with the same navigation icon.
     */
    private void setTripHeaderMode(int mode) {
        switch (mode) {
            case 0:
                pickupDestinationImage.setVisibility(View.VISIBLE);
                activity.setToolbarTitle(activity.getResources().getString(R.string.app_name));
                pickupAddressView.setVisibility(View.VISIBLE);
                destinationAddressView.setVisibility(View.VISIBLE);
                pickupAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                destinationAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                // destinationAddress must have been set by setTripData; an empty one hides the
                // destination line.
                if (destinationAddress.isEmpty()) {
                    destinationAddressView.setVisibility(View.GONE);
                } else {
                    destinationAddressView.setText(destinationAddress);
                }

                break;
            case 1:
                pickupDestinationImage.setVisibility(View.GONE);
                activity.setToolbarTitle(activity.getResources().getString(R.string.text_pick_up_address));
                activity.setToolbarIcon(AppCompatResources.getDrawable(activity, R.drawable.send), this);
                pickupAddressView.setVisibility(View.VISIBLE);
                destinationAddressView.setVisibility(View.GONE);
                pickupAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(activity,
                        R.drawable.ic_source), null, null, null);
                destinationAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);


                break;
            case 2:
                pickupDestinationImage.setVisibility(View.GONE);
                activity.setToolbarTitle(activity.getResources().getString(R.string.text_destination_address));
                activity.setToolbarIcon(AppCompatResources.getDrawable(activity, R.drawable.send), this);
                pickupAddressView.setVisibility(View.GONE);
                destinationAddressView.setVisibility(View.VISIBLE);
                destinationAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(AppCompatResources.getDrawable(activity,
                        R.drawable.ic_destination), null, null, null);
                pickupAddressView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);


                // When the view already shows this address, the text is left alone.
                if (TextUtils.equals(destinationAddressView.getText().toString(),
                        destinationAddress)
                        ) {
                    return;
                }

                if (TextUtils.isEmpty(destinationAddress)) {
                    destinationAddressView.setText(activity.getResources().getString(R.string.text_no_destination));
                } else {
                    destinationAddressView.setText(destinationAddress);
                }


                break;
        }

    }


    /**
     * Fetches a route from googleSource to googleDest from the Directions service and draws it,
     * only when drawing is wanted and both points are known. isRouteRequestAllowed is cleared for
     * the request and set again on any answer or failure. For statuses 4 and 6 the raw JSON is
     * also stored on the server as the pickup-to-destination route, and drawTripPath reuses it
     * next time.
     */
    public void requestDirections(LatLng googleSource, LatLng googleDest, boolean isNeedCalledGooglePath) {


        // The single & on booleans evaluates every operand but gives the same result as &&: true
        // only when drawing is wanted and both points exist.
        boolean isReqDirection = (isNeedCalledGooglePath
                & (googleDest != null & googleSource != null));

        if (isReqDirection) {
            isRouteRequestAllowed = false;

            String origin = googleSource.latitude
                    + "," + googleSource.longitude;
            String destination = googleDest.latitude
                    + "," + googleDest.longitude;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("origin", origin);
            map.put("destination", destination);

            map.put("key", activity.sessionStore.getGoogleServerKey());
            new ApiClient().buildClient(ApiConstants.GOOGLE_API_URL).create(ProviderApi.class).getDirections(map).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    AppLogger.logError(tag, t);
                    isRouteRequestAllowed = true;
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        isRouteRequestAllowed = true;

                        try {


                            String googleRouteResponse = response.body().string();


                            GoogleDirectionResponse googleDirectionResponse = ApiClient.getGson().fromJson
                                    (googleRouteResponse, GoogleDirectionResponse.class);

                            drawRoute(googleDirectionResponse);
                            if (trip.getIsProviderStatus() == 6 || trip.getIsProviderStatus
                                    () == 4) {
                                updatePathOnServer(googleRouteResponse);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isRouteRequestAllowed = true;
                    }
                }
            });
        }

    }

    /**
     * Fetches the trip status and rebuilds the screen from it. A successful answer stores the
     * response, user and trip, saves the trip id, moves the chat listener and, once there is a
     * map, draws everything. A cancelled trip or a refusal returns to the main screen, and error
     * code 807 first stops the countdown and shows the cancelled dialog.
     */
    public synchronized void refreshTripStatus() {
        final int request = ++tripStatusRequest;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.sessionStore.getTripId());
            jsonObject.put("token", activity.sessionStore.getSessionToken());
            jsonObject.put("provider_id", activity.sessionStore.getProviderId());
            ApiClient.getClient().create(ProviderApi.class)
                    .getTripStatus(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<TripStatusResponse>() {
                        @SuppressLint("LongLogTag")
                        @Override
                        public void onResponse(
                                Call<TripStatusResponse> call,
                                Response<TripStatusResponse> response
                        ) {
                            // Late answers after detach are ignored. While attached, any answer
                            // closes the progress dialog, even an outdated one.
                            if (isAdded()) {
                                dismissProgress();
                                if (request == tripStatusRequest && DateFormats.getInstance().isSuccessful(response)) {

                                    if (response.body().isSuccess()) {
                                        tripStatusResponse = response.body();
                                        activity.apiManager.saveUserData(tripStatusResponse.getUser());
                                        trip = response.body().getTrip();
                                        Log.v("pathdraw getProviderLocation",
                                                " : " + trip.getProviderLocation()
                                        );
                                        favouriteIcon.setVisibility(trip.isFavouriteProvider() ? View.VISIBLE : View
                                                .GONE);
                                        AppPreferences.getInstance(activity).setTripId(trip.getId());
                                        // The listener is removed from the old node before being
                                        // added to the rebuilt one, so a repeat answer does not
                                        // register it twice.
                                        if (tripDatabaseRef != null) {
                                            tripDatabaseRef.removeEventListener(TripFragment.this);
                                        }

                                        initTripDatabase();

                                        if (tripDatabaseRef != null) {
                                            tripDatabaseRef.addValueEventListener(TripFragment.this);
                                        }
                                        // Without a map nothing is drawn yet. onMapReady stores the map,
                                        // and the next refresh (onStart, socket or network) fills
                                        // the screen.
                                        if (googleMap == null) {
                                            return;
                                        }
                                        if (1 != trip.getIsTripCancelled()) {
                                            setTripData();
                                            updateTripState();
                                            updateJobStatus();
                                            // The wait counter runs only at status 4, on trips
                                            // that charge for waiting and are not fixed fare, and
                                            // it counts on from the server's total wait time.
                                            if (tripStatusResponse.getPriceForWaitingTime() > 0 && !trip
                                                    .isFixedFare()) {
                                                if (trip.getIsProviderStatus() == 4) {
                                                    startWaitCountdown(tripStatusResponse.getTotalWaitTime());
                                                }
                                            }
                                            return;
                                        }
                                    } else {
                                        if (response.body().getErrorCode() == 807) {
                                            stopTripTimer();
                                            activity.showTripCancelledDialog();
                                        }
                                    }
                                    refreshMainScreen();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<TripStatusResponse> call, Throwable t) {
                            AppLogger.logError(TripFragment.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /**
     * When the network returns the trip is reloaded; when it drops, any DialogUtils progress is
     * hidden.
     */
    @Override
    public void onStatusChanged(boolean networkStatus) {
        if (networkStatus) {
            refreshTripStatus();
        } else {
            DialogUtils.hideProgress();
        }
    }

    /**
     * Loops the beep without end (loop -1) at half speed (rate 0.5) and full volume, only once
     * loaded and not already playing.
     */
    public void playBeep() {
        if (soundLoaded && !isBeepPlaying) {

            //playing sound with loop
            beepStreamId = soundPool.play(beepSoundId, 1f, 1f, 1, -1, 0.5f);


            //setting playing flag to true
            isBeepPlaying = true;
        }
    }

    /**
     * Plays the pickup notification once at normal speed; it stays flagged as playing until
     * stopNotifySound.
     */
    public void playNotifySound() {
        if (soundLoaded && !isNotifyPlaying) {

            notifyStreamId = soundPool.play(notifySoundId, 1f, 1f, 1, 0, 1f);

            //setting playing flag to true
            isNotifyPlaying = true;
        }
    }


    /**
     * Stops the loop and loads the beep again under a new id; the load listener then sets
     * soundLoaded again before the beep can play.
     */
    public void stopBeep() {
        if (isBeepPlaying) {
            soundPool.stop(beepStreamId);
            beepSoundId = soundPool.load(activity, R.raw.beep, 1);
            isBeepPlaying = false;
        }
    }

    /**
     * Stops the notification stream and loads the sample again under a new id, so the next
     * playNotifySound can play it once more.
     */
    public void stopNotifySound() {
        if (isNotifyPlaying) {
            soundPool.stop(notifyStreamId);
            notifySoundId = soundPool.load(activity, R.raw.driver_notify_before_pickup, 1);
            isNotifyPlaying = false;
        }
    }

    /**
     * Parses the first argument of each event on the trip channel as JSON and hands the work to
     * the UI thread. There the trip is reloaded only when the event marks it as updated and the
     * fragment is visible.
     */
    private final Emitter.Listener socketListener = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            if (args != null) {
                JSONObject jsonObject = (JSONObject) args[0];
                final TripDetailOnSocket tripDetailOnSocket = ApiClient
                        .getGson().fromJson(jsonObject.toString(), TripDetailOnSocket.class);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tripDetailOnSocket.isTripUpdated() && isVisible()) {
                            refreshTripStatus();
                        }
                    }
                });
            }
        }
    };

    /**
     * Shows its minute count and then adds one. It runs on the Timer's thread and posts the work
     * to the UI thread, so time is read and changed only there.
     */
    private class EstimateTimeTask extends TimerTask {
        private int time;

        EstimateTimeTask(int time) {
            this.time = time;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setEstimateTime(time);
                    time++;
                }
            });
        }
    }

    /**
     * Handles the local trip broadcasts registered in onStart, only while the activity is alive
     * and the fragment attached. The accepted-by-another and admin-cancel actions stop the
     * countdown and return to the main screen. Trip end opens the invoice, and payment actions
     * update the mode label. A user cancel also shows the cancelled dialog, and a destination
     * update reloads the trip after 1 second.
     */
    private class TripStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!activity.isFinishing() && isAdded()) {
                switch (intent.getAction()) {
                    case "eber.provider.TRIP_ACCEPTED_BY_ANOTHER_PROVIDER":
                    case "eber.client.ACTION_TRIP_CANCEL_BY_ADMIN":
                        stopTripTimer();
                        refreshMainScreen();
                        break;
                    case "eber.provider.PROVIDER_TRIP_END":
                        activity.dismissDialog();
                        finishTripFlow();
                        break;
                    case "eber.provider.PAYMENT_CASH":
                        paymentModeView.setText(activity.getResources().getString(R.string.text_cash));
                        break;
                    case "eber.provider.PAYMENT_CARD":
                        paymentModeView.setText(activity.getResources().getString(R.string.text_card));
                        break;
                    case "eber.provider.USER_CANCEL_TRIP":
                        stopTripTimer();
                        activity.showTripCancelledDialog();
                        refreshMainScreen();
                        break;
                    case "eber.provider.USER_DESTINATION_UPDATE":

                        // Posted on the receiving thread's looper, the main one for local
                        // broadcasts, so the reload runs 1 second later.
                        new Handler(Looper.myLooper()).postDelayed(
                                () -> refreshTripStatus(), 1000);
                        break;
                }
            }
        }
    }
}
