/*
 * Robolectric tests for the driver home, MainDrawerActivity. They cover the location permission
 * dialogs, the overlay prompt, the drawer, exit and log-out, going online, heat-map circles,
 * filtering of location fixes, and retries once the network returns. Tests sign in through
 * `StandIn` or `HomeFlow`, then change the maps of `StandInServer` directly before the activity is
 * built. `openHome` replays the start-up permission prompt and hands the result back by hand with
 * request code 2. `Wait.until` covers the asynchronous work between a tap and its effect.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Views.tapNavigation;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.earning.week.MapFragment;
import app.earning.week.TripFragment;
import app.util.AppConfig;
import app.util.AppPreferences;
import server.StandInServer;
import support.HomeFlow;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    /**
     * Fine location comes first because tests assert it as `requestedPermissions[0]`. Index 1,
     * coarse, is the permission whose rationale flag the denial test toggles.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private StandInServer server;
    private Context context;
    private AppPreferences preferences;
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        preferences = AppPreferences.getInstance(context);
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    private Dialog dialogSaying(int message) {
        // The dialog may only appear after background work, so the test polls first. The second
        // pass then returns the first showing match.
        Wait.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && saying(d, message)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && saying(d, message)).findFirst().get();
    }

    private boolean saying(Dialog dialog, int message) {
        // A dialog without the message view never counts as saying anything.
        TextView text = dialog.findViewById(R.id.tvDialogMessage);
        return text != null && text.getText().toString().equals(context.getString(message));
    }

    private String nextScreen() {
        // `peek` is used in the wait so the intent is consumed only by the `get` on the return
        // line.
        Wait.until(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** The home as the app opens it after sign-in, asking for the location through its own dialog. */
    private MainDrawerActivity openHome(Intent intent, int... grants) {
        // Permissions are not granted beforehand, so the activity's own reason dialog shows. Its
        // positive button leads to the system request.
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        dialogSaying(R.string.msg_location_access_reason).findViewById(R.id.btnDialogPositive).performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The shadow grants the permissions only for a granting result, so later permission checks
        // agree with the result passed in.
        if (grants[0] == PackageManager.PERMISSION_GRANTED) {
            application.grantPermissions(LOCATION);
        }
        // Drops one pending started-activity intent, so later `nextScreen` calls see only starts
        // the test triggers.
        application.getNextStartedActivity();
        // Robolectric does not answer permission requests itself. The result is delivered by hand
        // with the request code the activity is expected to use, 2.
        home.onRequestPermissionsResult(2, LOCATION, grants);
        return home;
    }

    private MainDrawerActivity openHome() {
        // Both permissions are granted. The map fragment, found by its tag, then marks the home as
        // ready.
        MainDrawerActivity home = openHome(null, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") != null);
        return home;
    }

    private GoogleMap map(Activity home) {
        // A one-element array lets the callback lambda hand the map back to this method.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) home.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        Wait.until(() -> map[0] != null);
        return map[0];
    }

    @SuppressWarnings("unchecked")
    private static int circles(GoogleMap map) {
        try {
            // Reads the private "circles" list of the `GoogleMap` on the test classpath. Any
            // reflection failure becomes an `AssertionError`, so the test fails rather than
            // passing silently.
            Field circles = GoogleMap.class.getDeclaredField("circles");
            circles.setAccessible(true);
            return ((List<Object>) circles.get(map)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startUpAsksForLocationThenOpensTheMapAndTheOverlayDialogCloses() {
        StandIn.signIn();
        openHome();
        // After the home has started, the admin email from the signed-in session must be in
        // preferences.
        assertEquals("admin@example.com", preferences.getAdminEmail());
        Dialog overlay = dialogSaying(R.string.msg_app_overlay_permission);
        // The overlay permission prompt shows after the map. Its negative button only closes it.
        overlay.findViewById(R.id.btnDialogNegative).performClick();
        assertFalse(overlay.isShowing());
    }

    @Test
    public void anAcceptedTripStoredOpensTheTripScreen() throws Exception {
        String driverId = HomeFlow.signIn();
        // The trip is marked accepted, with provider status 1, on the server, and its id is stored
        // locally. The home should then open `TripFragment` directly instead of the map.
        server.providers.get(driverId).addProperty("is_provider_online", 1);
        String tripId = HomeFlow.fileTripRequest(driverId);
        server.trips.get(tripId).addProperty("is_provider_accepted", 1);
        server.trips.get(tripId).addProperty("is_provider_status", 1);
        preferences.setTripId(tripId);
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("trip_fragment") instanceof TripFragment);
        assertEquals(EberUpdateService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        // Runs forty seconds of looper time, so any periodic work has run before the test checks
        // that the stored trip id is still there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(tripId, preferences.getTripId());
    }

    @Test
    public void aDeniedLocationLeadsToTheRetryOrTheSettings() {
        StandIn.signIn();
        // With the rationale flag true for coarse location, a denial leads to the reason dialog.
        // Its positive button asks for fine location again.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[1], true);
        MainDrawerActivity home = openHome(null, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        dialogSaying(R.string.msg_reason_for_permission_location).findViewById(R.id.btnDialogPositive).performClick();
        assertEquals(LOCATION[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // With the flag false, a denial leads to the notification dialog instead. Its positive
        // button opens the app details settings for a result.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[1], false);
        home.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        dialogSaying(R.string.msg_permission_notification).findViewById(R.id.btnDialogPositive).performClick();
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        application.grantPermissions(LOCATION);
        // Permissions granted while in settings, then an OK result, let the map fragment load
        // without another prompt.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") instanceof MapFragment);

        // A third denial followed by the negative button finishes the home.
        home.onRequestPermissionsResult(2, LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        dialogSaying(R.string.msg_permission_notification).findViewById(R.id.btnDialogNegative).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void theDrawerOpensAndClosesAndItsItemsOpenTheirScreens() {
        StandIn.signIn();
        MainDrawerActivity home = openHome();
        View background = home.findViewById(R.id.llDrawerBg);
        // The drawer is closed three ways: the close icon, a tap on the background, and back. Back
        // with the drawer open only closes it and never raises the exit question.
        tapNavigation(home);
        assertEquals(View.VISIBLE, background.getVisibility());
        home.findViewById(R.id.ivClosedDrawerMenu).performClick();
        assertEquals(View.GONE, background.getVisibility());
        tapNavigation(home);
        background.performClick();
        assertEquals(View.GONE, background.getVisibility());
        tapNavigation(home);
        home.onBackPressed();
        assertEquals(View.GONE, background.getVisibility());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && saying(d, R.string.msg_are_you_sure)));

        tapNavigation(home);
        RecyclerView items = home.findViewById(R.id.listViewDrawer);
        List<String> screens = new ArrayList<>();
        // Each row is tapped in order and its started screen is popped right away. The list below
        // is therefore both the screens and their order in the drawer.
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            Views.tapRow(items, i);
            screens.add(nextScreen());
        }
        assertEquals(List.of("ProfileActivity", "TripHistoryActivity", "DocumentActivity", "ShowReferralActivity",
                "SettingActivity", "EarningActivity", "PaymentActivity", "ContactUsActivity", "BankDetailActivity"), screens);
    }

    @Test
    public void logOutAndExitAskFirst() {
        JsonObject driver = StandIn.signIn();
        // The token is read before log-out. The assertion at the end reads the same `JsonObject`
        // again and expects the server to have changed it.
        String token = driver.get("token").getAsString();
        MainDrawerActivity home = openHome();
        // Back with the drawer closed asks first. The negative button keeps the home, and the
        // positive one finishes it.
        home.onBackPressed();
        Dialog exit = dialogSaying(R.string.msg_are_you_sure);
        exit.findViewById(R.id.btnDialogNegative).performClick();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        dialogSaying(R.string.msg_are_you_sure).findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(home.isFinishing());

        // A new instance is built because the first one is finishing. Logging out from it leads to
        // MainActivity with the session token cleared.
        MainDrawerActivity again = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        tapNavigation(again);
        again.findViewById(R.id.btnLogOut).performClick();
        dialogSaying(R.string.msg_are_you_sure).findViewById(R.id.btnDialogPositive).performClick();
        assertEquals("MainActivity", nextScreen());
        assertTrue(TextUtils.isEmpty(preferences.getSessionToken()));
        assertNotEquals(token, driver.get("token").getAsString());
    }

    @Test
    public void theMapGoesOnlineAndOfflineAndShowsTheHeatMap() throws Exception {
        JsonObject driver = StandIn.signIn();
        // One trip with a `source_location` is added to whatever the server already holds. The
        // expected circle count is the number of trips that have that key, for example 1 if
        // "heat-1" is the only one.
        preferences.setHeatMapEnabled(true);
        JsonObject trip = new JsonObject();
        JsonArray start = new JsonArray();
        start.add(22.3);
        start.add(70.8);
        trip.add("source_location", start);
        server.trips.put("heat-1", trip);
        MainDrawerActivity home = openHome();
        TextView button = home.findViewById(R.id.btnGoOnline);
        assertEquals("Go online", button.getText().toString());
        GoogleMap map = map(home);
        Wait.until(() -> circles(map) == server.trips.values().stream().filter(t -> t.has("source_location")).count());

        // Going online sets the preference and the server flag to 1, changes the label and starts
        // the foreground service action. The second tap reverses all of it and stops
        // `EberUpdateService`.
        button.performClick();
        Wait.until(() -> preferences.getIsProviderOnline() == 1);
        assertEquals(1, driver.get("is_provider_online").getAsInt());
        assertEquals("Go offline", button.getText().toString());
        Intent service = application.getNextStartedService();
        assertEquals("com.jigo.driver.startforeground", service.getAction());
        button.performClick();
        Wait.until(() -> preferences.getIsProviderOnline() == 0);
        assertEquals(0, driver.get("is_provider_online").getAsInt());
        assertEquals(EberUpdateService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        server.trips.remove("heat-1");
    }

    @Test
    public void locationFixesReachTheMapThroughTheFilter() {
        StandIn.signIn();
        MainDrawerActivity home = openHome();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // First fix at 22.30, 70.80 with 10 m accuracy. The home must take it as its current
        // location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.30);
        fix.setLongitude(70.80);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        Wait.until(() -> home.currentLocation != null);
        // The second fix jumps 0.1° north, about 11 km, in 5 s of both wall and elapsed time. The
        // current location moves above 22.30 but must stay below 22.40, so the raw fix is not
        // passed through unchanged.
        Location jump = new Location(fix);
        jump.setLatitude(22.40);
        jump.setTime(fix.getTime() + 5000);
        jump.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
        shadowOf(manager).simulateLocation(jump);
        Wait.until(() -> home.currentLocation.getLatitude() > 22.30);
        assertTrue(home.currentLocation.getLatitude() < 22.40);
        // The camera is still on the first fix after the jump. Only `onNewIntent` moves it past
        // 22.30.
        LatLng target = map(home).getCameraPosition().target;
        assertEquals(22.30, target.latitude, 0.001);

        home.onNewIntent(new Intent());
        Wait.until(() -> map(home).getCameraPosition().target.latitude > 22.30);
    }

    @Test
    public void settingsThatFailedWithoutNetworkAreAskedAgainWhenItIsBackAndAFailedLogOutLetsGo() throws Exception {
        StandIn.signIn();
        application.grantPermissions(LOCATION);
        // The home starts with no network, so the failed request is reported. After the base URL
        // is refreshed and the network returns, the home retries and the map fragment appears.
        StandIn.goOffline();
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        Views.toldTheRequestFailed();
        AppConfig.updateBaseUrl(context);
        StandIn.connectNetwork(true);
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") != null);

        // Log-out without a network fails. The session token stays, so the driver is still signed
        // in.
        StandIn.goOffline();
        tapNavigation(home);
        home.findViewById(R.id.btnLogOut).performClick();
        dialogSaying(R.string.msg_are_you_sure).findViewById(R.id.btnDialogPositive).performClick();
        Views.toldTheRequestFailed();
        assertFalse(TextUtils.isEmpty(preferences.getSessionToken()));
    }
}
