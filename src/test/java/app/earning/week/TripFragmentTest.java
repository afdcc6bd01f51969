package app.earning.week;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.location.LocationTracker;
import app.util.AppPreferences;
import server.StandInServer;
import support.StandIn;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest {

    private static final double[] PICKUP = {39.7983, -89.6544};
    private static final double[] DROP = {39.7500, -89.6000};
    private static final double[] STATION = {39.8017, -89.6436};

    private StandInServer server;
    private JsonObject provider;
    private Context context;
    private MainDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        provider = StandIn.signIn();
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(STATION);
    }

    /** A rider's request for the signed-in driver, as the stand-in files it, with these fields on top. */
    private JsonObject fileTrip(String fields) {
        JsonObject trip = JsonParser.parseString("{unique_id: 7, is_provider_accepted: 0, is_provider_status: 0,"
                + " payment_mode: 1, unit: 1, source_address: '1 Capitol Avenue, Springfield',"
                + " source_location: [39.7983, -89.6544], destination_address: '200 Lake Shore Drive, Springfield',"
                + " destination_location: [39.75, -89.6], user: {first_name: Riley, last_name: Rider,"
                + " phone: '5550111', country_phone_code: '+1', rate: 4.5}}").getAsJsonObject();
        JsonParser.parseString(fields).getAsJsonObject().entrySet().forEach(e -> trip.add(e.getKey(), e.getValue()));
        String id = "trip" + System.nanoTime();
        trip.addProperty("id", id);
        trip.add("provider_id", provider.get("provider_id"));
        trip.add("trip_service", server.data.getAsJsonArray("city_types").get(0).deepCopy());
        server.trips.put(id, trip);
        AppPreferences.getInstance(context).setTripId(id);
        CurrentTrip.getInstance().setTimeLeft(30);
        return trip;
    }

    /** The home screen as the app opens it with a stored trip: the trip screen once it has loaded. */
    private TripFragment open() {
        activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        StandIn.connectNetwork(true);
        Wait.until(() -> tripScreen() != null && text(R.id.tvUserName).equals("Riley Rider"));
        return tripScreen();
    }

    private TripFragment tripScreen() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("trip_fragment");
        return fragment != null && fragment.isResumed() ? (TripFragment) fragment : null;
    }

    private Fragment screen(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void moveTo(double[] point) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(point[0]);
        location.setLongitude(point[1]);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    private JSONArray storedWaypoints() {
        JSONArray[] stored = new JSONArray[1];
        LocationTracker.getInstance(context).getLocations(locations -> stored[0] = locations);
        Wait.until(() -> stored[0] != null);
        return stored[0];
    }

    @Test
    public void acceptedRequestRunsThroughItsStepsToTheInvoiceAndRatingAndBackToTheMap() {
        JsonObject trip = fileTrip("{is_toll: true}");
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRequestAccept).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.timerTextView.getText().toString().endsWith("s remaining"));

        tap(R.id.btnAccept);
        Wait.until(() -> activity.findViewById(R.id.llUpDateStatus).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.llRequestAccept).getVisibility() == View.GONE);
        assertEquals(1, trip.get("is_provider_accepted").getAsInt());
        String[] labels = {"Arrived", "Start trip", "End trip"};
        for (int step = 0; step < 3; step++) {
            tap(R.id.btnJobStatus);
            String label = labels[step];
            Wait.until(() -> text(R.id.btnJobStatus).equals(label));
            assertEquals(2 + 2 * step, trip.get("is_provider_status").getAsInt());
        }
        assertEquals(1, storedWaypoints().length());

        moveTo(DROP);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnJobStatus).performClick();
        tap(R.id.btnJobStatus);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("2.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();

        Wait.until(() -> screen("invoice_fragment") != null && !text(R.id.tvInvoiceTotal).isEmpty());
        assertEquals(1, trip.get("is_trip_completed").getAsInt());
        assertEquals(2.5, trip.get("toll_amount").getAsDouble(), 0);
        assertEquals("200 Lake Shore Drive, Springfield", trip.get("destination_address").getAsString());
        assertEquals("$" + String.format("%.2f", trip.get("total").getAsDouble()), text(R.id.tvInvoiceTotal));
        assertEquals(0, storedWaypoints().length());

        tap(R.id.btnInvoiceSubmit);
        Wait.until(() -> screen("FeedbackFragment") != null);
        tap(R.id.btnFeedBackDone);
        assertEquals(context.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) activity.findViewById(R.id.etComment)).setText("Friendly");
        tap(R.id.btnFeedBackDone);
        Wait.until(() -> screen("MapFragmentDriver") != null);
        assertEquals(4, trip.get("user_rating").getAsDouble(), 0);
        assertEquals("Friendly", trip.get("user_review").getAsString());
    }
}
