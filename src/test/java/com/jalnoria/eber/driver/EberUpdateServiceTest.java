package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.earning.week.TripFragment;
import app.util.AppPreferences;
import app.util.SocketManager;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import server.StandInServer;
import support.StandIn;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class EberUpdateServiceTest {

    private StandInServer server;
    private AppPreferences preferences;
    private ShadowApplication application;
    private JsonObject driver;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        application = shadowOf(RuntimeEnvironment.getApplication());
        application.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        driver = StandIn.signIn();
    }

    private MainDrawerActivity openHome(Intent intent) {
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") != null);
        return home;
    }

    private void startService() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EberUpdateService.class)
                .setAction("com.jigo.driver.startforeground");
        Robolectric.buildService(EberUpdateService.class, start).create().startCommand(0, 1);
        Wait.until(() -> SocketManager.getInstance().isConnected());
    }

    private Intent nextScreen() {
        Wait.until(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity();
    }

    /** A rider's app asks the stand-in for this driver, from pickup to destination. */
    private String fileTripRequest() throws Exception {
        String body = "{\"provider_id\": \"" + driver.get("provider_id").getAsString() + "\", \"payment_mode\": 1,"
                + " \"user\": {\"first_name\": \"Rita\", \"last_name\": \"Rider\", \"phone\": \"5550111\", \"rate\": 4.5},"
                + " \"source_location\": [22.30, 70.80], \"source_address\": \"Station Road\","
                + " \"destination_location\": [22.32, 70.78], \"destination_address\": \"Airport\"}";
        Request request = new Request.Builder().url(server.baseUrl() + "createtrip")
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string())
                .getAsJsonObject().get("trip_id").getAsString();
    }

    @Test
    public void anOnlineDriverSharesTheLocationAndATripRequestOpensTheTripScreen() throws Exception {
        MainDrawerActivity home = openHome(null);
        home.findViewById(R.id.btnGoOnline).performClick();
        Wait.until(() -> preferences.getIsProviderOnline() == 1);
        assertEquals("com.jigo.driver.startforeground", application.getNextStartedService().getAction());
        startService();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.29);
        fix.setLongitude(70.81);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        Wait.until(() -> driver.has("provider_location"));
        assertEquals(22.29, driver.getAsJsonArray("provider_location").get(0).getAsDouble(), 1e-9);

        String tripId = fileTripRequest();
        Intent request = nextScreen();
        assertEquals(MainDrawerActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("is_from_notification", false));
        MainDrawerActivity requested = openHome(request);
        Wait.until(() -> requested.getSupportFragmentManager().findFragmentByTag("trip_fragment") instanceof TripFragment);
        assertEquals(tripId, preferences.getTripId());
        assertTrue(CurrentTrip.getInstance().getTimeLeft() > 20);
    }

    @Test
    public void approvedAndDeclinedPushesReachTheHome() {
        openHome(null);
        startService();
        JsonObject push = new JsonObject();
        push.addProperty("action", "eber.provider.PROVIDER_APPROVED");
        server.sockets.push(driver.get("provider_id").getAsString(), push);
        assertEquals(MainDrawerActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(1, preferences.getIsProviderOnline());
        push.addProperty("action", "eber.provider.PROVIDER_DECLINE");
        server.sockets.push(driver.get("provider_id").getAsString(), push);
        assertEquals(MainDrawerActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(0, preferences.getIsProviderOnline());
    }
}
