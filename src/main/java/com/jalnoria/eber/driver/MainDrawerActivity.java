/*
 * Main driver screen that, once created, posts app and session details to the server for admin
 * settings and uses the reply plus a Play Store update check to choose between an update prompt,
 * the logged-out start screen or the main flow. The main flow, gated on location permission, shows
 * either the trip or the map fragment in one container. A top-sheet drawer with a grid of tiles
 * opens the other screens. Location fixes from LocationTracker are smoothed by a Kalman filter and
 * passed to one registered listener, while GPS status goes to another. Request code 2 is shared by
 * the permission request and the settings screens, so both come back through a permission
 * re-check.
 */
package com.jalnoria.eber.driver;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.ConfirmDialog2;
import com.jalnoria.eber.driver.components.GpsDialog;
import com.jalnoria.eber.driver.components.TopSheet.TopSheetBehavior;
import com.jalnoria.eber.driver.models.datamodels.AdminSettings;
import com.jalnoria.eber.driver.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.jigo.driver.R;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;

import app.adapters.DrawerAdapter;

import app.data.ApiClient;
import app.data.ProviderApi;

import app.earning.week.FeedbackFragment;
import app.earning.week.InvoiceFragment;
import app.earning.week.MapFragment;
import app.earning.week.TripFragment;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;
import app.util.LatLngKalmanFilter;
import app.util.LocationTracker;
import app.util.SpacingItemDecoration;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainDrawerActivity extends BaseActivity
        implements LocationTracker.LocationListener {
    /**
     * Built only when a Stripe publishable key is stored (see onCreate), so it stays null
     * otherwise.
     */
    public Stripe stripe;
    public LocationTracker locationHelper;
    /**
     * Holds its own Location instance, filled by setLastLocation, so later changes to a caller's
     * object do not alter it.
     */
    public Location lastLocation;
    /**
     * After the first fix this object has its coordinates and accuracy overwritten with the
     * filter's smoothed values on every update.
     */
    public Location currentLocation;
    public CurrentTrip currentTrip;
    public DrawerAdapter drawerAdapter;
    public ImageFileHelper connectivityHelper;
    /**
     * Loaded from sessionStore in onStart and written back in onStop, so its value outlives this
     * activity instance.
     */
    public int savedState = 0;
    private RecyclerView drawerRecyclerView;
    private int selectedItem;
    private ConfirmDialog logoutDialog;
    private ConfirmDialog tripCancelDialog;
    private ConfirmDialog locationSettingsDialog;
    private TopSheetBehavior topSheetBehavior;
    private ConfirmDialog2 permissionDialog;
    private LinearLayout drawerBackground;
    /**
     * Only one listener of each kind is held; a later setter call replaces the earlier one.
     */
    private LocationListener locationListener;
    private StatusListener statusListener;
    private GpsDialog locationPermissionDialog;
    private AppUpdateManager appUpdateManager;
    /**
     * Set when the settings request fails or is rejected; onInternetStatusChanged clears it and
     * sends the request again.
     */
    private boolean isSettingsRequestFailed;
    private Dialog dialog;
    private LatLngKalmanFilter locationFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        // From API 27 these let the activity turn the screen on and appear over the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
            setShowWhenLocked(true);
        }
        // Created before fetchAdminSettings because the settings callback asks it for update info.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        fetchAdminSettings();
        currentTrip = CurrentTrip.getInstance();
        locationHelper = new LocationTracker(this);
        locationHelper.setListener(this);
        connectivityHelper = new ImageFileHelper(this);
        setupToolbar();
        setupViews();
        // initStripe is skipped for an empty or missing key, leaving stripe null.
        if (!TextUtils.isEmpty(sessionStore.getStripePublishableKey())) {
            initStripe();
        }
        // The filter is built before the tracker starts; updateLocation uses it on each fix passed
        // to onLocation.
        locationFilter=new LatLngKalmanFilter(25.0f);
        locationHelper.start();
    }

    @Override
    public void onClick(View view) {

    }

    private void openTripHistory() {
        Intent intent = new Intent(this, TripHistoryActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openPayment() {
        Intent intent = new Intent(this, PaymentActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openContactUs() {
        Intent intent = new Intent(this, ContactUsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void openEarning() {
        Intent intent = new Intent(this, EarningActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setupViews() {
        LinearLayout llDrawer = findViewById(R.id.llDrawer);
        drawerBackground = findViewById(R.id.llDrawerBg);
        // The drawer is a top sheet: expanded means open, collapsed means closed.
        topSheetBehavior = TopSheetBehavior.from(llDrawer);
        topSheetBehavior.setCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // The dimmed backdrop catches taps only while the drawer is fully open, so a tap
                // on it closes the drawer and nothing else.
                drawerBackground.setClickable(topSheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The backdrop fades in with the drawer; at offset 0 (fully closed) it is removed
                // from layout so it cannot cover the content.
                drawerBackground.setAlpha(slideOffset);
                drawerBackground.setVisibility(slideOffset == 0 ? View.GONE : View.VISIBLE);
            }
        });
        final View ivClosed = findViewById(R.id.ivClosedDrawerMenu);
        View btnLogOut = findViewById(R.id.btnLogOut);
        ivClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });
        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                showLogoutDialog();
            }
        });
        drawerBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
            }
        });

        drawerAdapter = new DrawerAdapter(this);
        drawerRecyclerView = findViewById(R.id.listViewDrawer);
        drawerRecyclerView.setAdapter(drawerAdapter);
        // Tiles are laid out three per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3);
        drawerRecyclerView.setLayoutManager(mLayoutManager);
        drawerRecyclerView.addItemDecoration(new SpacingItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dimen_bill_line)));
        drawerRecyclerView.addOnItemTouchListener(
                new RecyclerItemTouchListener(MainDrawerActivity.this, drawerRecyclerView,
                        new RecyclerClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // Positions 0 to 8 each open one screen, e.g. position 5 opens
                                // EarningActivity; any other position does nothing.
                                selectedItem = position;
                                switch (selectedItem) {
                                    case 0:
                                        openProfile();
                                        break;
                                    case 1:
                                        openTripHistory();
                                        break;
                                    case 2:
                                        openDocument(true);
                                        break;
                                    case 3:
                                       openShowReferral();
                                        break;
                                    case 4:
                                        openSettings();
                                        break;
                                    case 5:
                                        openEarning();
                                        break;
                                    case 6:
                                        openPayment();
                                        break;
                                    case 7:
                                        openContactUs();
                                        break;
                                    case 8:
                                        openBankDetail();
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        }));
    }

    private void initStripe() {
        PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build();
        // 3-D Secure 2 settings are applied globally before the Stripe client is built, so they
        // hold for payments made through it.
        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(uiCustomization)
                        .build())
                .build());
        // The stored key is registered first, then read back from PaymentConfiguration to build
        // the client.
        PaymentConfiguration.init(this, sessionStore.getStripePublishableKey());
        stripe = new Stripe(this, PaymentConfiguration.getInstance(this).getPublishableKey());
    }

    private void openBankDetail() {
        Intent intent = new Intent(this, BankDetailActivity.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * True when no fragment has this tag or one exists but is not attached; open* methods use it
     * to avoid replacing a screen with itself.
     */
    private boolean isFragmentNotAdded(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || !fragment.isAdded();
    }

    private void startMainFlow() {
        Bundle bundle = getIntent().getExtras();
        boolean isFromNotification = false;
        if (bundle != null) {
            isFromNotification = bundle.getBoolean("is_from_notification");
        }
        // An active trip id opens the trip screen unless the launch came from a notification; e.g.
        // trip id "42" with no notification flag opens TripFragment, while the same id with the
        // flag opens the map.
        if (!TextUtils.isEmpty(sessionStore.getTripId()) && !isFromNotification) {
            openTripFragment();
        } else {
            openMapFragment(isFromNotification);
        }
        // Overlay permission exists only from API 23, so older devices skip this prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(MainDrawerActivity.this)) {
                new ConfirmDialog2(MainDrawerActivity.this,
                        getText(R.string.msg_app_overlay_permission),
                        getString(R.string.text_no),
                        getString(R.string.text_yes)) {
                    @Override
                    public void onPositiveClick() {
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                        // Code 304 is not matched in onActivityResult, so returning from this
                        // screen falls to its default branch.
                        startActivityForResult(intent, 304);
                    }

                    @Override
                    public void onNegativeClick() {
                        dismiss();
                    }
                }.show();
            }
        }
    }

    private void showLocationRationaleDialog() {
        // Guard shared with showPermissionSettingsDialog so that only one permission dialog is on
        // screen at a time.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this,
                getResources().getString(R.string.msg_reason_for_permission_location),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onPositiveClick() {
                requestLocationPermission();
                dismissPermissionDialog();
            }

            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                // Declining closes every activity in this task, as the app cannot go on without
                // location.
                finishAffinity();
            }
        };
        permissionDialog.show();
    }

    /**
     * The code is passed to the settings screen request, so onActivityResult gets it back; with 2
     * that means a fresh permission check.
     */
    private void showPermissionSettingsDialog(final int code) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new ConfirmDialog2(this,
                getResources().getString(R.string.msg_permission_notification),
                getResources().getString(R.string.text_exit_caps),
                getResources().getString(R.string.text_settings)) {
            @Override
            public void onPositiveClick() {
                dismissPermissionDialog();
                startActivityForResult(createAppSettingsIntent(), code);
            }

            @Override
            public void onNegativeClick() {
                dismissPermissionDialog();
                finishAffinity();
            }
        };
        permissionDialog.show();
    }

    private void showUpdateDialog(final AppUpdateInfo info, final boolean isForceUpdate) {
        // Only a forced update shows a dialog; a non-forced one continues straight to the
        // permission check and main flow.
        if (isForceUpdate) {
            Dialog updateAppDialog = new ConfirmDialog(this,
                    getResources().getString(R.string.text_update_app),
                    getResources().getString(R.string.meg_update_app),
                    getResources().getString(R.string.text_update),
                    getResources().getString(R.string.text_exit_caps)) {
                @Override
                public void onPositiveClick() {
                    // With Play update info the in-app immediate update flow runs under request
                    // code 9; without it the store listing opens and the app closes.
                    if (info != null) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE,
                                    MainDrawerActivity.this, 9);
                        } catch (IntentSender.SendIntentException e) {
                            AppLogger.logError(SplashScreenActivity.class.getSimpleName(), e);
                        }
                        dismiss();
                    } else {
                        try {
                            // The market URI needs a store app; when none can handle it the same
                            // listing opens over the web instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "market://details?id=" + getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        dismiss();
                        finishAffinity();
                    }
                }

                @Override
                public void onNegativeClick() {
                    dismiss();
                    if (isForceUpdate) {
                        finishAffinity();
                    } else {
                        if (!TextUtils.isEmpty(sessionStore.getSessionToken())) {
                            openMainDrawer();
                            finish();
                        } else {
                            openMain();
                        }
                    }
                }
            };
            // Showing a dialog on an activity that is finishing would fail, so it is skipped then.
            if (!isFinishing()) {
                updateAppDialog.show();
            }
        } else {
            if (checkLocationPermission()) {
                startMainFlow();
            }
        }
    }

    private void requestLocationPermission() {
        // Code 2 routes the answer to onRequestPermissionsResult, where grantResults[0] is the
        // fine location result because it is listed first.
        ActivityCompat
                .requestPermissions(this,
                        new String[] {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        2);

    }

    /**
     * Parts are compared left to right as numbers, e.g. "1.2.10" against local "1.2.9" gives true
     * at the third part, while "1.1.0" against "1.2.0" stops at the second part and gives false;
     * each part must parse as an integer.
     */
    private boolean isNewerVersion(String newVersionCode) {
        String[] newVersionName = newVersionCode.split("\\.");
        String[] localVersionName = getVersionName().split("\\.");
        // Versions with a different number of parts, e.g. "1.3" against "1.2.9", count as newer
        // whatever the digits.
        if (newVersionName.length != localVersionName.length) {
            return true;
        } else {
            for (int i = 0; i < newVersionName.length; i++) {
                if ((Double.valueOf(newVersionName[i])) > (Double.valueOf(localVersionName[i]))) {
                    return true;
                } else if (Integer.parseInt(newVersionName[i]) != Integer.parseInt(localVersionName[i])) {
                    break;
                }
            }
            return false;
        }
    }

    private void dismissTripCancelDialog() {
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            tripCancelDialog.dismiss();
            // Clearing the field lets the next call build a fresh dialog.
            tripCancelDialog = null;
        }
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
    }

    private void fetchAdminSettings() {
        JSONObject jsonObject = new JSONObject();
        try {
            // With no session token the value is null, and JSONObject.put with null removes the
            // key, so provider_id is left out of the body.
            jsonObject.put("provider_id",
                    !TextUtils.isEmpty(sessionStore.getSessionToken()) ? sessionStore.getProviderId() : null);
            jsonObject.put("token", sessionStore.getSessionToken());
            jsonObject.put("app_version", getVersionName());
            jsonObject.put("device_type", "android");
            ProviderApi apiInterface =
                    ApiClient.getClient().create(ProviderApi.class);
            Call<SettingsDetailsResponse> call =
                    apiInterface.getSettingsDetail(ApiClient.toJsonBody(jsonObject));
            call.enqueue(new Callback<SettingsDetailsResponse>() {
                @Override
                public void onResponse(
                        Call<SettingsDetailsResponse> call,
                        Response<SettingsDetailsResponse> response) {
                    // The main flow starts only from this success path. A failed call or an
                    // unsuccessful response has the settings asked again when the network is back.
                    if (apiManager.isSuccessful(response)) {
                        apiManager.saveSettings(
                                response.body());
                        final AdminSettings adminSettings =
                                response.body().getAdminSettings();
                        // Both outcomes of the Play lookup lead on, so a failed lookup still
                        // reaches the server-side version check.
                        appUpdateManager.getAppUpdateInfo()
                                .addOnSuccessListener(appUpdateInfo ->
                                        handleUpdateCheck(adminSettings,
                                                appUpdateInfo))
                                .addOnFailureListener(error ->
                                        handleUpdateError(adminSettings, error));
                    } else {
                        isSettingsRequestFailed = true;
                    }
                }

                @Override
                public void onFailure(
                        Call<SettingsDetailsResponse> call,
                        Throwable t) {
                    // The user gets a failure notice, and the set flag lets a later reconnect
                    // retry.
                    AppLogger.logError(BaseActivity.class.getSimpleName(), t);
                    isSettingsRequestFailed = true;
                    DialogUtils.showRequestFailure(MainDrawerActivity.this);
                }

                private void handleUpdateCheck(AdminSettings adminSettings,
                                               final AppUpdateInfo info) {
                    // Play's own report wins: an available update that allows the immediate type
                    // shows the dialog with Play info for the in-app flow.
                    if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        showUpdateDialog(info, adminSettings.isAndroidProviderAppForceUpdate());
                    } else if (isNewerVersion(adminSettings.getAndroidProviderAppVersionCode())) {
                        showUpdateDialog(null, adminSettings.isAndroidProviderAppForceUpdate());
                    } else {
                        // No update needed: a logged-out user goes to the start screen, a
                        // logged-in one continues once location permission is held.
                        if (TextUtils.isEmpty(sessionStore.getSessionToken())) {
                            openMain();
                        } else {
                            if (checkLocationPermission()) {
                                startMainFlow();
                            }
                        }
                    }
                }

                // Play could not be asked, so only the server's version decides, with the same
                // fallbacks as handleUpdateCheck.
                private void handleUpdateError(AdminSettings adminSettings, Exception e) {
                    AppLogger.logError(SplashScreenActivity.class.getSimpleName(), e);
                    if (isNewerVersion(adminSettings.getAndroidProviderAppVersionCode())) {
                        showUpdateDialog(null, adminSettings.isAndroidProviderAppForceUpdate());
                    } else {
                        if (TextUtils.isEmpty(sessionStore.getSessionToken())) {
                            openMain();
                        } else {
                            if (checkLocationPermission()) {
                                startMainFlow();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void openInvoice() {
        if (isFragmentNotAdded("invoice_fragment")) {
            Fragment fragment = new InvoiceFragment();
            // Replaced with no back stack and with slide animations, so Back does not return to
            // the previous screen.
            replaceFragment(fragment, false, true, "invoice_fragment");
        }
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }


    public void openMapFragment(boolean isFromNotification) {
        // Unlike replaceFragment, the map uses fade-in animations and never joins the back stack;
        // the flag tells it whether the launch came from a notification.
        if (isFragmentNotAdded("MapFragmentDriver")) {
            Fragment fragment = new MapFragment();
            Bundle args = new Bundle();
            args.putBoolean("is_from_notification", isFromNotification);
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_in_out, R.anim.slide_out_left,
                    R.anim.fade_in_out, R.anim.slide_out_right);
            fragmentTransaction.replace(R.id.contain_frame, fragment, "MapFragmentDriver");
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onNavigationClick() {
        openDrawer();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        toolbar.setNavigationIcon(
                AppCompatResources.getDrawable(this,R.drawable.ic_menu_black_24dp));
    }

    @Override
    public void onInternetStatusChanged(boolean status) {
        // A reconnect retries the settings request once per recorded failure; the flag is cleared
        // first so a new failure can set it again.
        if (status) {
            dismissInternetDialog();
            if (isSettingsRequestFailed) {
                isSettingsRequestFailed = false;
                fetchAdminSettings();
            }
        } else {
            showInternetDialog();
        }
    }

    public void openTripFragment() {
        if (isFragmentNotAdded("trip_fragment")) {
            // The foreground location service starts before the trip screen is shown.
            startLocationService();
            replaceFragment(new TripFragment(), false, true, "trip_fragment");
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    public void updateLocation(Location location) {
        // Null fixes are ignored and leave the last smoothed position as it was.
        if (location==null)return;
        // The first fix seeds currentLocation; later fixes only update its coordinates.
        if (currentLocation==null){
            currentLocation=location;
        }
        // The filter weighs each fix by its reported accuracy and timestamp, so noisy readings
        // move the position less.
        locationFilter.update(location.getLatitude(),
                location.getLongitude(),location.getAccuracy(),location.getTime());

        currentLocation.setLatitude(locationFilter.getLatitude());
        currentLocation.setLongitude(locationFilter.getLongitude());
        currentLocation.setAccuracy(locationFilter.getAccuracy());
    }

    public void dialNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        String callString = "tel:" + phoneNumber;
        intent.setData(Uri.parse(callString));
        startActivity(intent);
    }

    protected void showLocationSettingsDialog() {
        if (locationSettingsDialog != null && locationSettingsDialog.isShowing()) {
            return;
        }
        locationSettingsDialog = new ConfirmDialog(this,
                getString(R.string.text_update_location_settings),
                getString(R.string.msg_update_location_settings),
                getString(R.string.text_update_settings), getString(R.string.text_no_thanks)) {
            @Override
            public void onPositiveClick() {
                locationSettingsDialog.dismiss();
                // Code 2 makes onActivityResult check permission again on return.
                startActivityForResult(createAppSettingsIntent(), 2);
            }

            @Override
            public void onNegativeClick() {
                locationSettingsDialog.dismiss();
                // Declining still goes on with the main flow and restarts the location service.
                startMainFlow();
                stopLocationService();
                startLocationService();
            }
        };
        locationSettingsDialog.show();
    }

    protected void showLogoutDialog() {
        logoutDialog = new ConfirmDialog(this,
                getString(R.string.text_logout),
                getString(R.string.msg_are_you_sure),
                getString(R.string.text_yes),
                getString(R.string.text_no)) {
            @Override
            public void onPositiveClick() {
                logoutDialog.dismiss();
                // The dialog is closed before logging out.
                logout(false);
            }

            @Override
            public void onNegativeClick() {
                logoutDialog.dismiss();
            }
        };
        logoutDialog.show();
    }

    public void showTripCancelledDialog() {
        if (tripCancelDialog != null && tripCancelDialog.isShowing()) {
            return;
        }
        // Only the positive button acts; onNegativeClick does nothing.
        tripCancelDialog = new ConfirmDialog(MainDrawerActivity.this,
                getString(R.string.text_trip_cancelled),
                getString(R.string.message_trip_cancel),
                getString(R.string.text_ok), "") {
            @Override
            public void onPositiveClick() {
                dismissTripCancelDialog();
            }

            @Override
            public void onNegativeClick() {
            }
        };
        tripCancelDialog.show();

    }

    public void setLastLocation(Location location) {
        if (location!=null){
            if (lastLocation==null){
                lastLocation=new Location("lastLocation");
            }
            // Location.set copies all fields into the held instance rather than keeping the
            // caller's reference.
            lastLocation.set(location);
        }

    }

    public void setLocationListener(LocationListener listener) {
        this.locationListener = listener;
    }

    @Override
    public void onLocation(Location location) {
        // currentLocation now points to the incoming object, so updateLocation smooths it in place
        // and the listener gets the smoothed values.
        currentLocation=location;
        updateLocation(location);
        if (locationListener != null) {
            locationListener.onLocationUpdate(location);
        }
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void onGpsStatusChanged(boolean isAvailable) {
        // The listener hears the change before the GPS dialog is shown or dismissed.
        if (statusListener != null) {
            statusListener.onStatusChanged(isAvailable);
        }
        if (isAvailable) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // Top sheet state 3 is the open drawer, 4 the closed one.
    public void closeDrawer() {
        if (topSheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED) {
            topSheetBehavior.setState(TopSheetBehavior.STATE_COLLAPSED);
        }
    }

    public void openDrawer() {
        if (topSheetBehavior.getState() == TopSheetBehavior.STATE_COLLAPSED) {
            topSheetBehavior.setState(TopSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Gives 0 when either point is missing, else the bearing in degrees east of true north from
     * the last point to the new one.
     */
    public float getBearing(Location lastLocation, Location newLocation) {
        if (lastLocation == null || newLocation == null) {
            return 0;
        }
        return lastLocation.bearingTo(newLocation);
    }

    public void startLocationService() {
        Intent startIntent = new Intent(this, EberUpdateService.class);
        startIntent.setAction("com.jigo.driver.startforeground");
        // From API 26 a service launched from here must be started as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(startIntent);
        } else {
            this.startService(startIntent);
        }
    }

    public void stopLocationService() {
        Intent stopIntent = new Intent(this, EberUpdateService.class);
        stopService(stopIntent);
    }

    public void openFeedback() {
        if (isFragmentNotAdded("FeedbackFragment")) {
            replaceFragment(new FeedbackFragment(), false, true, "FeedbackFragment");
        }
    }

    /**
     * When addToBackStack is true the transaction is added to the back stack under tag, so Back
     * restores the previous fragment. With false the old fragment is replaced with no history.
     */
    public void replaceFragment(
            Fragment fragment, boolean addToBackStack, boolean fragmentAnimation, String tag) {
        FragmentTransaction pushFTrans = getSupportFragmentManager().beginTransaction();
        if (fragmentAnimation) {
            pushFTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                    R.anim.slide_in_left, R.anim.slide_out_right);
        }
        if (addToBackStack) {
            pushFTrans.addToBackStack(tag);
        }
        pushFTrans.replace(R.id.contain_frame, fragment, tag);
        pushFTrans.commit();
    }

    public boolean checkLocationPermission() {
        // Permission counts as missing only when both fine and coarse are denied; either grant
        // returns true.
        if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // While the prompt is already showing, callers just get false and wait for the
            // permission result.
            if (locationPermissionDialog != null && locationPermissionDialog.isShowing()) {
                return false;
            }
            locationPermissionDialog = new GpsDialog(this) {
                @Override
                public void onPositiveClick() {
                    locationPermissionDialog.dismiss();
                    requestLocationPermission();
                }
            };
            locationPermissionDialog.show();
            // Returning false stops callers from starting the main flow until the permission
            // answer arrives.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Code 2 comes back from the app and location settings screens, where the user may
            // have granted location.
            case 2:
                if (checkLocationPermission()) {
                    startMainFlow();
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {

        // The first Back press closes an open drawer; only with the drawer closed does it offer to
        // exit.
        if (topSheetBehavior.getState() == TopSheetBehavior.STATE_EXPANDED) {
            closeDrawer();
        } else {
            showExitDialog(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The activity's tracker stops with it, and an online provider with a session token gets
        // the background service so updates go on.
        locationHelper.stop();
        if (sessionStore.getIsProviderOnline() == 1 && sessionStore.getSessionToken() != null) {
            startLocationService();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent makes the first visible, attached map fragment request a fresh location.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment
                    && fragment.isAdded() && fragment.isVisible()) {
                ((MapFragment) fragment).requestLocation();
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 2:
                    handlePermissionResult(grantResults);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so this activity gets connectivity and provider events while
        // in front.
        setConnectivityListener(this);
        setProviderEventListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag tells other code whether this screen is visible; onStop clears it.
        sessionStore.putIsMainScreenVisible(true);
        savedState = sessionStore.getSavedState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The drawer is closed so it is not left open when the screen comes back.
        closeDrawer();
        sessionStore.putIsMainScreenVisible(false);
        sessionStore.putSavedState(savedState);
    }

    private void handlePermissionResult(int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Updates asked for in onCreate without the permission start now.
            locationHelper.start();
            startMainFlow();
            // The service is stopped and started again so it runs with the permission now held.
            stopLocationService();
            startLocationService();
        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            // A denial that can still show a rationale goes to the settings dialog on API 29 and
            // up.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                showLocationSettingsDialog();
            } else if (ActivityCompat.
                    shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                showLocationRationaleDialog();
            } else {
                showPermissionSettingsDialog(2);
            }
        }
    }

    /**
     * Receives each smoothed fix from onLocation; one listener set through setLocationListener.
     */
    public interface LocationListener {
        void onLocationUpdate(Location location);
    }

    /**
     * Receives GPS availability changes before this activity toggles its GPS dialog.
     */
    public interface StatusListener {
        void onStatusChanged(boolean isAvailable);
    }

}
