/*
 * Shows the detail of one past trip to the driver. onCreate reads the trip id and distance unit
 * from the launching intent and asks the map view for its map. onMapReady stores the map, and
 * setupMap then calls fetchTripDetail, so the response handlers run only once googleMap exists. A
 * successful response fills the text views, client photo, route polyline and pickup/drop markers,
 * and keeps trip and cityType for the invoice dialog. The rating row opens a feedback dialog whose
 * submit button posts the rating, and the lifecycle overrides pass their calls on to the map view.
 */
package com.jalnoria.eber.driver;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.InvoiceAdapter;
import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.earning.week.FeedbackFragment;
import app.util.AppLogger;
import app.util.ApiConstants;
import app.util.DialogUtils;
import com.bumptech.glide.Glide;

import com.jalnoria.eber.driver.components.CustomEventMapView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextViewMedium;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.models.datamodels.User;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryDetailResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.jigo.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import androidx.appcompat.content.res.AppCompatResources;

public class TripHistoryDetailActivity extends BaseActivity implements
        OnMapReadyCallback {

    private TextView sourceAddressView,
            destinationAddressView;

    private TextView clientNameView, costView,
            tripTimeView, distanceView, createTimeView,
            dateView, providerEarningView, tripNumberView;
    private ImageView clientPhotoView, fullScreenButton;
    /**
     * Comes from the intent extra "trip_id" and is sent in both the detail and the rating request;
     * it stays null when the intent carries no extras.
     */
    private String tripId;
    /**
     * Unit label appended to the distance on the detail screen, taken from the intent extra
     * "unit"; the invoice dialog instead derives its unit from trip.getUnit().
     */
    private String distanceUnit;

    private GoogleMap googleMap;

    /**
     * Each marker is created on first use, then only moved, so repeated binds never stack
     * duplicate pins.
     */
    private Marker pickUpMarker, dropMarker;
    /**
     * Rebuilt empty by initRoutePolyline inside bindTripDetail, filled by drawRouteFromResponse
     * and added to the map by zoomToFitPoints; bindTripDetail must run first or adding points
     * would hit null.
     */
    private PolylineOptions routePolyline;
    /**
     * Reused list holding only the pickup and drop points that set the camera bounds; it is
     * cleared before each fill.
     */
    private ArrayList<LatLng> pathPoints;
    private TripHistory tripHistory;
    private LinearLayout rateLayout, detailsLayout, fromToLayout,
            timeAndDistanceLayout;
    private FrameLayout mapFrameLayout;
    private CustomEventMapView mapView;
    /**
     * Currency formatter built from the session's currency code, used for cost, earning, minimum
     * fare and invoice totals.
     */
    private NumberFormat numberFormat;
    /**
     * Stays null until a detail response reports success; showInvoiceDialog fills trip values only
     * when both this and trip are set.
     */
    private CityType cityType;
    private Trip trip;
    /**
     * Static, so every instance of this activity shares one value; the camera idle listener resets
     * it to false.
     */
    private static boolean mapMoving;
    /**
     * Kept so that a tap while the dialog is showing does not open a second one, and so the rating
     * callback can dismiss it.
     */
    private Dialog feedbackDialog;
    /**
     * These four views live inside the feedback dialog and stay null until showFeedbackDialog
     * first runs; onClick and submitRating read them.
     */
    private MyFontTextView driverNameDialogView;
    private RatingBar ratingBar;
    private MyFontEdittextView commentEdit;
    private MyFontButton submitButton;

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Each call adds the current polyline options as a new polyline on the map; zoomToFitPoints
     * calls it after moving the camera.
     */
    private void drawRoutePath() {
        googleMap.addPolyline(routePolyline);
    }

    /**
     * fromToLayout's visibility serves as the state for all three layouts, so they always hide or
     * show together and the map gains room when they are hidden.
     */
    private void toggleDetailsVisibility() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            timeAndDistanceLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
            timeAndDistanceLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts provider id, session token and trip id as a JSON body through Retrofit's enqueue, so
     * the screen stays usable while the request runs and the callbacks come back later.
     */
    private void fetchTripDetail(String tripId) {
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_detail_history), false, null);
        JSONObject object = new JSONObject();
        try {
            object.put("provider_id", sessionStore.getProviderId());
            object.put("token", sessionStore.getSessionToken());
            object.put("trip_id", tripId);
            ApiClient.getClient().create(ProviderApi.class)
                    .getTripDetail(ApiClient.toJsonBody(object))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {
                        @Override
                        public void onResponse(final Call<TripHistoryDetailResponse> call, final Response<TripHistoryDetailResponse> response) {
                            // The progress dialog is hidden whenever apiManager accepts the
                            // response, even when the body flags failure and nothing is bound.
                            if (apiManager.isSuccessful(response)) {
                                if (response.body().isSuccess()) {
                                    // Order matters here: bindTripDetail creates routePolyline,
                                    // drawRouteFromResponse then adds points to it, and only after
                                    // that are cityType and trip stored for the invoice dialog.
                                    bindTripDetail(response.body());
                                    bindUser(response.body().getUser());
                                    drawRouteFromResponse(response.body());
                                    cityType = response.body().getTripService();
                                    trip = response.body().getTrip();
                                }
                                DialogUtils.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(final Call<TripHistoryDetailResponse> call, final Throwable t) {
                            AppLogger.logError(TripHistoryDetailActivity.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(TripHistoryDetailActivity.this);

                        }
                    });
        } catch (JSONException e) {
            // A JSONException from put means no request is sent; it is only logged.
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * Moves the current time back one calendar day and formats it with the same dateFormat as the
     * trip date, so setDateLabel can compare plain strings; run on the 1st of a month, this yields
     * the last day of the previous month.
     */
    private String getYesterdayDateString() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return apiManager.dateFormat.format(cal.getTime());
    }

    /**
     * A fresh options object each time drops any points from an earlier bind; width 15 px in the
     * app's red path colour.
     */
    private void initRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        routePolyline.width(15.0F);
    }

    /**
     * The toolbar navigation icon goes back through onBackPressed, so it gets the same slide
     * animation.
     */
    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        // isEnabled true hides the GPS dialog; any other state shows it.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    /**
     * Storing the map before setupMap matters, because setupMap configures it and starts the
     * detail fetch that later places markers on it.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMap();

    }

    /**
     * After the early return, a new dialog is built on every open and the four view fields are
     * rebound to it; the submit button routes to this activity's onClick.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null && feedbackDialog.isShowing()) {
            return;
        }
        feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog.setContentView(R.layout.dialog_feedback_history);
        driverNameDialogView = feedbackDialog
                .findViewById(R.id.tvDriverNameDialog);
        ratingBar = feedbackDialog
                .findViewById(R.id.feedbackDialogRatingBar);
        commentEdit = feedbackDialog
                .findViewById(R.id.etDialogComment);
        submitButton = feedbackDialog
                .findViewById(R.id.btnDialogSubmitFeedback);
        submitButton.setOnClickListener(this);
        // The driver-name slot is prefilled from the client name already bound on screen, so it is
        // empty if the detail has not loaded yet.
        driverNameDialogView.setText(clientNameView.getText().toString());

        // The window is widened to the full screen width and given a transparent background, so
        // only the layout's own card is drawn.
        final WindowManager.LayoutParams lp = feedbackDialog.getWindow()
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.show();
    }

    /**
     * Builds a new invoice dialog on each call from the fragment_invoice layout, restyled for a
     * dialog with padded card margins, a corner radius and a flat white info block.
     */
    private void showInvoiceDialog() {
        int marginInvoice = getResources().getDimensionPixelOffset(
                R.dimen.activity_horizontal_margin);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_invoice);
        ImageView paymentImage = dialog.findViewById(R.id.ivPaymentImage);
        TextView paymentText = dialog.findViewById(R.id.tvPaymentWith);
        TextView invoiceNumber = dialog.findViewById(R.id.tvInvoiceNumber);
        MyFontTextViewMedium invoiceType = dialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView minimumFare = dialog
                .findViewById(R.id.tvInvoiceMinFareApplied);
        TextView distance = dialog.findViewById(R.id.tvInvoiceDistance);
        TextView time = dialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView invoiceItemList = dialog
                .findViewById(R.id.rcvInvoice);
        CardView detailsCardView = dialog
                .findViewById(R.id.cvInvoiceDetails);
        detailsCardView.setRadius(getResources().getDimensionPixelOffset(
                R.dimen.dimen_address_padding));

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) detailsCardView
                .getLayoutParams();
        lp.setMargins(marginInvoice, marginInvoice, marginInvoice,
                marginInvoice);
        detailsCardView.requestLayout();
        invoiceItemList.setLayoutManager(new LinearLayoutManager(this));
        invoiceItemList.setNestedScrollingEnabled(false);
        TextView totalInvoice = dialog.findViewById(R.id.tvInvoiceTotal);
        dialog.findViewById(R.id.viewDiv).setVisibility(View.VISIBLE);
        TextView totalText = dialog.findViewById(R.id.tvTotalText);
        // The total row starts hidden and is shown only once trip data fills it below, so an
        // invoice opened before the detail arrives shows no total.
        totalText.setVisibility(View.GONE);
        totalInvoice.setVisibility(View.GONE);

        LinearLayout invoiceInfoLayout = dialog
                .findViewById(R.id.llInvoiceInfo);
        invoiceInfoLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            invoiceInfoLayout.setElevation(0);
        }
        // Without both trip and cityType from a successful detail response, the dialog opens with
        // only its static layout.
        if (trip != null && cityType != null) {
            String unitString = DialogUtils.getUnitString(this, trip.getUnit());
            // The minimum-fare note appears only when isMinFareUsed is 1 and tripType is 0, e.g. a
            // min fare of 5 shows "<start_min_fare> 5 <text_applied>" formatted as currency.
            if (trip.getIsMinFareUsed() == 1
                    && trip.getTripType() == 0) {
                minimumFare.setVisibility(View.VISIBLE);
                minimumFare.setText(getResources().getString(
                        R.string.start_min_fare)
                        + " "
                        + numberFormat.format(cityType.getMinFare())
                        + " " + getResources().getString(R.string.text_applied));
            }
            // Payment mode 1 shows the cash icon and text; any other value falls back to card.
            if (trip.getPaymentMode() == 1) {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.cash));
                paymentText.setText(getResources().getString(
                        R.string.text_payment_with_cash));
            } else {
                paymentImage.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.card));
                paymentText.setText(getResources().getString(
                        R.string.text_payment_with_card));
            }
            invoiceNumber.setText(trip.getInvoiceNumber());
            distance.setText(DateFormats.getInstance().decimalFormat.format(
                    trip.getTotalDistance())
                    + " " + unitString);
            time.setText(DateFormats.getInstance().decimalFormat.format(
                    trip.getTotalTime())
                    + " "
                    + getResources().getString(R.string.text_unit_mins));
            totalInvoice.setText(numberFormat.format(trip.getTotal()));

            totalInvoice.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            // Trip types 13, 12 and 11 pick the city, zone and airport labels; any other type
            // shows the fixed-price label only when isFixedFare is true, and otherwise hides the
            // label.
            switch (trip.getTripType()) {
                case 13:
                    invoiceType.setVisibility(View.VISIBLE);
                    invoiceType.setText(getResources().getString(
                            R.string.text_city_trip));
                    break;
                case 12:
                    invoiceType.setVisibility(View.VISIBLE);
                    invoiceType.setText(getResources().getString(
                            R.string.text_zone_trip));
                    break;
                case 11:
                    invoiceType.setVisibility(View.VISIBLE);
                    invoiceType.setText(getResources().getString(
                            R.string.text_airport_trip));
                    break;
                default:
                    if (trip.isFixedFare()) {
                        invoiceType.setVisibility(View.VISIBLE);
                        invoiceType.setText(getResources().getString(
                                R.string.text_fixed_price));
                    } else {
                        invoiceType.setVisibility(View.GONE);
                    }
                    break;
            }

            // Invoice rows come from apiManager.buildInvoiceItems using the trip, its city type
            // and the same currency formatter.
            RecyclerView.Adapter invoiceAdapter = new InvoiceAdapter(apiManager.buildInvoiceItems(this, trip, cityType, numberFormat));
            invoiceItemList.setAdapter(invoiceAdapter);
            invoiceAdapter.notifyDataSetChanged();
        }

        WindowManager.LayoutParams layoutParams = dialog.getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();
    }

    /**
     * Fits the camera to every point in the list and then draws the route; an empty list neither
     * moves the camera nor draws the polyline. A true first argument animates the move, while
     * false jumps straight to it.
     */
    private void zoomToFitPoints(boolean moveCamera, ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int pathSize = points.size();
        if (pathSize > 0) {
            for (int pathPointCounter = 0; pathPointCounter < pathSize; pathPointCounter++) {
                builder.include(points.get(pathPointCounter));
            }
            CameraUpdate cu;
            // densityDpi above 240 gives 180 px padding around the bounds, and anything else gives
            // 0, e.g. 320 dpi uses 180 and 160 dpi uses 0.
            final float density = getResources().getDisplayMetrics().densityDpi;
            // Bounds padding depends on the screen density
            if (density > 240.0F) {
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 180);
            } else {
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 0);
            }
            if (moveCamera) {
                googleMap.animateCamera(cu);
            } else {
                googleMap.moveCamera(cu);
            }
            drawRoutePath();
        }
    }

    private static void setMapMoving(boolean mapMoving) {
        TripHistoryDetailActivity.mapMoving = mapMoving;
    }

    /**
     * Clears pathPoints, places or moves each non-null marker, then records both locations and
     * fits the camera without animation, which also draws the route polyline.
     */
    private void showPickUpAndDropMarkers(LatLng pickLocation,
                                          LatLng dropLocation) {
        pathPoints.clear();
        if (pickLocation != null) {
            if (pickUpMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.user_pin, null)));
                pickUpMarker = googleMap.addMarker(new MarkerOptions()
                        .position(pickLocation)
                        .title(getResources().getString(R.string.text_pick_up_loc))
                        .icon(icon));
            } else {
                pickUpMarker.setPosition(pickLocation);
            }
        }
        if (dropLocation != null) {
            if (dropMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(DialogUtils.getBitmapFromDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.destination_pin, null)));
                dropMarker = googleMap.addMarker(new MarkerOptions()
                        .position(dropLocation)
                        .title(getResources().getString(
                                R.string.text_drop_location))
                        .icon(icon));
            } else {
                dropMarker.setPosition(dropLocation);
            }
        }
        pathPoints.add(pickLocation);
        pathPoints.add(dropLocation);
        zoomToFitPoints(false, pathPoints);
    }

    /**
     * The local trip shadows the field; the field is assigned only after this method returns in
     * fetchTripDetail.
     */
    private void bindTripDetail(TripHistoryDetailResponse response) {

        Trip trip = response.getTrip();
        initRoutePolyline();
        costView.setText(numberFormat.format(trip.getTotal()));
        destinationAddressView.setText((trip.getDestinationAddress()));
        sourceAddressView.setText(trip.getSourceAddress());
        tripTimeView.setText(apiManager.decimalFormat.format(trip.getTotalTime()) + " "
                + getResources().getString(R.string.text_unit_mins));
        distanceView.setText(apiManager.decimalFormat.format(trip.getTotalDistance()) + " "
                + distanceUnit);
        providerEarningView.setText(numberFormat.format(trip
                .getProviderServiceFees()));
        // When the server time fails to parse, date keeps the current time, so the time and date
        // labels then show "now" rather than the trip time.
        Date date = new Date();
        try {
            date = apiManager.serverDateFormat.parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            AppLogger.logError(TripHistoryDetailActivity.class.getSimpleName(), e);
        }
        createTimeView.setText(apiManager.timeFormat.format(date));
        setDateLabel(apiManager.dateFormat.format(date));
        tripNumberView.setText(getResources().getString(R.string.text_trip_id) + trip.getUniqueId());

        // The rate row appears only when the user is not yet rated and the trip was not cancelled,
        // e.g. rated 0 and cancelled 1 hides it.
        if (trip.getIsUserRated() == 0 && trip.getIsTripCancelled() == 0) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }

        String invoiceButtonLabel;
        View.OnClickListener invoiceAction;

        // The invoice is offered for completed trips and for cancellations with a fee
        if (trip.getIsTripCompleted() == 1) {
            invoiceButtonLabel = getResources().getString(R.string.text_invoice);
            invoiceAction = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showInvoiceDialog();
                }
            };
        } else if (trip.getIsCancellationFee() == 1) {
            invoiceButtonLabel = getResources().getString(R.string.text_invoice);
            invoiceAction = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showInvoiceDialog();
                }
            };
        } else {
            return;
        }

        setToolbarButton(invoiceButtonLabel, invoiceAction);
    }

    /**
     * Compares the formatted trip date with today's and yesterday's strings in the same format,
     * shows the matching label, and otherwise builds an ordinal day from dayFormat plus the month
     * name from monthFormat.
     */
    private void setDateLabel(String dateStr) {
        Date now = new Date();
        if (dateStr.equals(apiManager.dateFormat.format(now))) {
            dateView.setText(getResources().getString(R.string.text_today));
        } else if (dateStr.equals(getYesterdayDateString())) {
            dateView.setText(getResources().getString(R.string.text_yesterday));
        } else {
            try {
                Date date = apiManager.dateFormat.parse(dateStr);
                String day = DialogUtils.getOrdinalDay(
                        Integer.valueOf(apiManager.dayFormat.format(date)));
                String month = apiManager.monthFormat.format(date);
                dateView.setText(day + " " + month);
            } catch (ParseException e) {
                AppLogger.logError(logTag, e);

            }
        }
    }

    /**
     * Each entry in the location list is a pair whose index 0 is passed as latitude and index 1 as
     * longitude; the source and destination lists use the same layout.
     */
    private void drawRouteFromResponse(TripHistoryDetailResponse response) {
        if (response.getStartTripToEndTripLocations() != null) {
            List<List<Double>> locations = response
                    .getStartTripToEndTripLocations();
            int locationSize = locations.size();
            for (int index = 0; index < locationSize; index++) {
                List<Double> location = locations.get(index);
                LatLng latLng = new LatLng(location.get(0), location.get(1));
                routePolyline.add(latLng);
            }
        }
        Trip trip = response.getTrip();
        LatLng pickLocation = new LatLng(trip.getSourceLocation().get(0), trip.getSourceLocation().get(1));
        LatLng dropLocation = new LatLng(trip.getDestinationLocation().get(0), trip.getDestinationLocation().get(1));
        // The markers are placed after the polyline is filled, because the camera fit they trigger
        // also draws the route.
        showPickUpAndDropMarkers(pickLocation, dropLocation);
    }

    /**
     * The photo URL is IMAGE_BASE_URL followed by the user's picture path, loaded at 200x200 with
     * the ellipse drawable both as placeholder and on error.
     */
    private void bindUser(User user) {

        clientNameView.setText(user.getFirstName() + " " + user.getLastName());
        Glide.with(this).load(ApiConstants.IMAGE_BASE_URL + user.getPicture())
                .override(200, 200).placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse).into(clientPhotoView);
    }

    /**
     * Hides the my-location and map toolbar buttons, then starts the detail fetch; this is the
     * only place fetchTripDetail is called.
     */
    private void setupMap() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setMapType(3);

        // Marker taps are consumed without further action
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                return true;
            }
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (mapMoving) {
                    setMapMoving(false);
                }
            }
        });
        fetchTripDetail(tripId);

    }

    /**
     * Expects showFeedbackDialog to have run, since it reads commentEdit and ratingBar and
     * dismisses feedbackDialog; the rating is sent as the bar's float value together with the
     * typed review.
     */
    public void submitRating() {
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_ratting), false, null);
        JSONObject field = new JSONObject();
        try {
            field.put("provider_id", sessionStore.getProviderId());
            field.put("trip_id", tripId);
            field.put("review", commentEdit.getText().toString());
            field.put("token", sessionStore.getSessionToken());
            field.put("rating", ratingBar.getRating());
            ApiClient.getClient().create(ProviderApi.class)
                    .giveRating(ApiClient.toJsonBody(field))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(final Call<IsSuccessResponse> call, final Response<IsSuccessResponse> response) {
                            // Once the response passes the check, the progress and the dialog
                            // close either way; the rate row is hidden only when the body reports
                            // success, so a rated trip cannot be rated again from this screen.
                            if (DateFormats.getInstance().isSuccessful(
                                    response)) {
                                DialogUtils.hideProgress();
                                feedbackDialog.dismiss();
                                if (response.body().isSuccess()) {
                                    DialogUtils.showToast(getResources().getString(R.string.text_succesfully_rated), TripHistoryDetailActivity.this);
                                    rateLayout.setVisibility(View.GONE);
                                } else {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), TripHistoryDetailActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final Call<IsSuccessResponse> call, final Throwable t) {
                            AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
                            DialogUtils.showRequestFailure(TripHistoryDetailActivity.this);
                        }
                    });

        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    /**
     * The slide-in-left / slide-out-right animation is applied after the activity finishes, which
     * mirrors a forward slide.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * One listener serves the fullscreen toggle, the dialog's submit button and the rate row; a
     * rating of 0 is rejected with a toast and sends nothing.
     */
    @Override
    public void onClick(final View b) {
        int id = b.getId();
        if (id == R.id.ivFullScreen) {
            toggleDetailsVisibility();
        } else if (id == R.id.btnDialogSubmitFeedback) {
            if (ratingBar.getRating() != 0) {
                submitRating();
            } else {
                DialogUtils.showToast(
                        getResources().getString(R.string.msg_give_ratting),
                        this);
            }
        } else if (id == R.id.llHistoryRate) {
            showFeedbackDialog();
        }
    }

    /**
     * Binds the views and starts the async map request; pathPoints must exist before the detail
     * response reaches showPickUpAndDropMarkers.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        tripHistory = new TripHistory();
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_history));
        // With no extras, tripId and distanceUnit remain null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            distanceUnit = DialogUtils.getUnitString(this, bundle.getInt("unit"));
        }
        numberFormat = appHelper.getCurrencyFormat(sessionStore
                .getCurrencyCode());

        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        mapView.getMapAsync(this);
        timeAndDistanceLayout = findViewById(R.id.llTimeAndDistance);
        costView = findViewById(R.id.tvHistoryDetailCost);
        destinationAddressView = findViewById(R.id.tvFareDest);
        tripTimeView = findViewById(R.id.tvHistoryDetailTripTime);
        distanceView = findViewById(R.id.tvHistoryDetailDistance);
        createTimeView = findViewById(R.id.tvHistoryTripCreateTime);
        sourceAddressView = findViewById(R.id.tvFareSrc);
        dateView = findViewById(R.id.tvHistoryDetailDate);
        clientNameView = findViewById(R.id.tvHistoryDetailClientName);
        clientPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        providerEarningView = findViewById(R.id.tvProviderEarning);
        tripNumberView = findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);
        detailsLayout = findViewById(R.id.llDetails);
        fromToLayout = findViewById(R.id.llFromAndTo);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        pathPoints = new ArrayList<>();
        rateLayout.setOnClickListener(this);

        fullScreenButton.setOnClickListener(this);
        // MapView needs the activity's lifecycle calls passed on to it, which this and the
        // overrides below do.
        mapView.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Registers this activity as the connectivity and provider event listener on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setProviderEventListener(this);
        mapView.onResume();

    }

    /**
     * A lost connection shows the internet dialog, and a restored one dismisses it.
     */
    @Override
    public void onInternetStatusChanged(boolean connected) {

        if (connected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
