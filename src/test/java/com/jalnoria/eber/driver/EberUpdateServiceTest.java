/*
 * Runs the driver home, MainDrawerActivity, with EberUpdateService started through
 * HomeFlow.startService, and checks what reaches the server and which screens start. Going online
 * makes the home start the service with the startforeground action. A later location fix is then
 * written to the driver's server record, and a trip request filed on the server opens
 * MainDrawerActivity from a notification with the trip fragment. Approve and decline pushes
 * through server.sockets start the home again with the online preference at 1 or 0. nextScreen()
 * waits for the next activity the application starts and takes it.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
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
import server.StandInServer;
import support.HomeFlow;
import support.StandIn;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class EberUpdateServiceTest {

    private StandInServer server;
    private AppPreferences preferences;
    private ShadowApplication application;
    private String driverId;
    /**
     * The server's record for the signed-in driver, read to see the location it stored.
     */
    private JsonObject driver;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        application = shadowOf(RuntimeEnvironment.getApplication());
        driverId = HomeFlow.signIn();
        driver = server.providers.get(driverId);
    }

    private MainDrawerActivity openHome(Intent intent) {
        MainDrawerActivity home = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup().get();
        // The map fragment being attached marks the home screen as set up.
        Wait.until(() -> home.getSupportFragmentManager().findFragmentByTag("MapFragmentDriver") != null);
        return home;
    }

    private Intent nextScreen() {
        // peekNextStartedActivity waits without taking the intent; getNextStartedActivity then
        // takes that same intent off the queue.
        Wait.until(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity();
    }

    @Test
    public void anOnlineDriverSharesTheLocationAndATripRequestOpensTheTripScreen() throws Exception {
        MainDrawerActivity home = openHome(null);
        home.findViewById(R.id.btnGoOnline).performClick();
        Wait.until(() -> preferences.getIsProviderOnline() == 1);
        // Robolectric records service starts rather than running them, so the recorded intent is
        // handed to HomeFlow.startService.
        Intent start = application.getNextStartedService();
        assertEquals("com.jigo.driver.startforeground", start.getAction());
        HomeFlow.startService(start);

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        // The fix copies the last known GPS location with its time moved five seconds later, so it
        // is newer than the last known fix.
        fix.setElapsedRealtimeNanos(fix.getElapsedRealtimeNanos() + 5_000_000_000L);
        shadowOf(manager).simulateLocation(fix);
        Wait.until(() -> driver.has("provider_location"));
        assertEquals(22.29, driver.getAsJsonArray("provider_location").get(0).getAsDouble(), 1e-9);

        String tripId = HomeFlow.fileTripRequest(driverId);
        Intent request = nextScreen();
        assertEquals(MainDrawerActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("is_from_notification", false));
        MainDrawerActivity requested = Robolectric.buildActivity(MainDrawerActivity.class, request).setup().get();
        Wait.until(() -> requested.getSupportFragmentManager().findFragmentByTag("trip_fragment") instanceof TripFragment);
        assertEquals(tripId, preferences.getTripId());
        // The request opens with more than 20 of its time left.
        assertTrue(CurrentTrip.getInstance().getTimeLeft() > 20);
    }

    @Test
    public void approvedAndDeclinedPushesReachTheHome() {
        openHome(null);
        // The service is started directly here, without going online first.
        HomeFlow.startService(new Intent(RuntimeEnvironment.getApplication(), EberUpdateService.class)
                .setAction("com.jigo.driver.startforeground"));
        JsonObject push = new JsonObject();
        push.addProperty("action", "eber.provider.PROVIDER_APPROVED");
        server.sockets.push(driverId, push);
        assertEquals(MainDrawerActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The same push object is reused with its action overwritten; approve leaves the online
        // preference at 1 and decline at 0.
        assertEquals(1, preferences.getIsProviderOnline());
        push.addProperty("action", "eber.provider.PROVIDER_DECLINE");
        server.sockets.push(driverId, push);
        assertEquals(MainDrawerActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(0, preferences.getIsProviderOnline());
    }
}
