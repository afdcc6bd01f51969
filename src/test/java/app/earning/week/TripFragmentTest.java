/*
 * Robolectric tests that run the driver's trip screen against a StandInServer. fileTrip puts a
 * rider's request for the signed-in provider into server.trips and stores its id. open launches
 * MainDrawerActivity and waits for the trip fragment. Each test then taps views, moves the device
 * location with moveTo, idles the main looper or sends broadcasts, and checks both the screen and
 * the trip JSON the server changed. setUp gives every test a fresh server, provider and starting
 * location, and tearDown destroys each home screen launched. fileTrip must run before the launch,
 * because the app reads the stored trip id when it starts.
 */
package app.earning.week;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.HomeFlow.moveTo;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.jalnoria.eber.driver.ChatActivity;
import com.jalnoria.eber.driver.EberUpdateService;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.models.datamodels.Message;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.location.LocationStore;
import app.util.AppPreferences;
import server.StandInServer;
import support.HomeFlow;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TripFragmentTest {

    /**
     * PICKUP and DROP equal the source_location and destination_location of the trip fileTrip
     * builds; STATION is where every test's driver starts.
     */
    private static final double[] PICKUP = {39.7983, -89.6544};
    private static final double[] DROP = {39.7500, -89.6000};
    private static final double[] STATION = {39.8017, -89.6436};

    private StandInServer server;
    private JsonObject provider;
    private Context context;
    private MainDrawerActivity activity;
    private ActivityController<MainDrawerActivity> home;
    /** Each home screen a test opens, destroyed after it so no trip screen outlives its test. */
    private final List<ActivityController<MainDrawerActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        provider = StandIn.signIn();
        context = RuntimeEnvironment.getApplication();
        // Location permissions are granted before any screen opens, so the app can read the
        // positions set by moveTo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        moveTo(STATION);
    }

    @After
    public void tearDown() {
        // Screens that a test already destroyed itself are skipped.
        for (ActivityController<MainDrawerActivity> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /**
     * setup runs create, start and resume, and the controller is recorded so tearDown can destroy
     * it.
     */
    private ActivityController<MainDrawerActivity> launch() {
        ActivityController<MainDrawerActivity> screen = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        opened.add(screen);
        return screen;
    }

    /** A rider's request for the signed-in driver, as the stand-in files it, with these fields on top. */
    private JsonObject fileTrip(String fields) {
        // Defaults: not yet accepted, status 0, payment_mode 1, pickup at PICKUP, drop at DROP,
        // rider Riley Rider. Gson's lenient parser accepts the unquoted keys and single quotes.
        JsonObject trip = JsonParser.parseString("{unique_id: 7, is_provider_accepted: 0, is_provider_status: 0,"
                + " payment_mode: 1, unit: 1, source_address: '1 Capitol Avenue, Springfield',"
                + " source_location: [39.7983, -89.6544], destination_address: '200 Lake Shore Drive, Springfield',"
                + " destination_location: [39.75, -89.6], user: {first_name: Riley, last_name: Rider,"
                + " phone: '5550111', country_phone_code: '+1', rate: 4.5}}").getAsJsonObject();
        // Each top-level key of fields replaces its default, so "{is_provider_status: 4}" turns
        // status 0 into 4, while "{}" keeps every default.
        JsonParser.parseString(fields).getAsJsonObject().entrySet().forEach(e -> trip.add(e.getKey(), e.getValue()));
        // nanoTime keeps the ids apart when one test files two trips.
        String id = "trip" + System.nanoTime();
        trip.addProperty("id", id);
        trip.addProperty("user_create_time", java.time.Instant.now().toString());
        // These keys are set after the overrides, so fields cannot change the id, the creation
        // time or the provider.
        trip.add("provider_id", provider.get("provider_id"));
        // A deep copy of the first city type, so changes to the trip's pricing leave server.data
        // as it was.
        trip.add("trip_service", server.data.getAsJsonArray("city_types").get(0).deepCopy());
        server.trips.put(id, trip);
        AppPreferences.getInstance(context).setTripId(id);
        // A 30-second countdown for an unaccepted request, long enough not to run out unless a
        // test shortens it.
        CurrentTrip.getInstance().setTimeLeft(30);
        return trip;
    }

    /** The home screen as the app opens it with a stored trip: the trip screen once it has loaded. */
    private TripFragment open() {
        home = launch();
        activity = home.get();
        StandIn.connectNetwork(true);
        // The trip screen counts only once it is resumed and shows the rider's full name from the
        // trip's user object.
        Wait.until(() -> tripScreen() != null && text(R.id.tvUserName).equals("Riley Rider"));
        return tripScreen();
    }

    private TripFragment tripScreen() {
        return (TripFragment) screen("trip_fragment");
    }

    private Fragment screen(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment found by tag but not resumed counts as absent, so waits hold until it is
        // actually on screen.
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray storedWaypoints() {
        // A one-slot array carries the value out of the lambda, and the wait covers a callback
        // that arrives later.
        JSONArray[] stored = new JSONArray[1];
        LocationStore.getInstance(context).loadLocations(locations -> stored[0] = locations);
        Wait.until(() -> stored[0] != null);
        return stored[0];
    }

    @Test
    public void acceptedRequestRunsThroughItsStepsToTheInvoiceAndRatingAndBackToTheMap() {
        JsonObject trip = fileTrip("{is_toll: true}");
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRequestAccept).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds of looper time let the accept countdown tick at least once.
        assertTrue(activity.timerTextView.getText().toString().endsWith("s remaining"));

        tap(R.id.btnAccept);
        Wait.until(() -> activity.findViewById(R.id.llUpDateStatus).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.llRequestAccept).getVisibility() == View.GONE);
        assertEquals(1, trip.get("is_provider_accepted").getAsInt());
        String[] labels = {"Arrived", "Start trip", "End trip"};
        // Each tap moves the trip one step: after step n the server holds status 2 + 2n (2, 4, 6)
        // and the button reads labels[n].
        for (int step = 0; step < 3; step++) {
            tap(R.id.btnJobStatus);
            String label = labels[step];
            Wait.until(() -> text(R.id.btnJobStatus).equals(label));
            assertEquals(2 + 2 * step, trip.get("is_provider_status").getAsInt());
        }
        // One waypoint is stored once the trip has started.
        assertEquals(1, storedWaypoints().length());

        moveTo(DROP);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnJobStatus).performClick();
        tap(R.id.btnJobStatus);
        // The trip was filed with is_toll true, so ending it asks for a toll; the 2.5 typed here
        // is checked below as toll_amount.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput) != null);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etDialogInput)).setText("2.5");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();

        Wait.until(() -> screen("invoice_fragment") != null && !text(R.id.tvInvoiceTotal).isEmpty());
        assertEquals(1, trip.get("is_trip_completed").getAsInt());
        assertEquals(2.5, trip.get("toll_amount").getAsDouble(), 0);
        assertEquals("200 Lake Shore Drive, Springfield", trip.get("destination_address").getAsString());
        // The total shows as a dollar sign and two decimals, for example 12.5 as $12.50.
        assertEquals("$" + String.format("%.2f", trip.get("total").getAsDouble()), text(R.id.tvInvoiceTotal));
        // The stored waypoints are cleared once the trip is completed.
        assertEquals(0, storedWaypoints().length());

        tap(R.id.btnInvoiceSubmit);
        Wait.until(() -> screen("FeedbackFragment") != null);
        // Done before any rating is refused with the msg_give_ratting toast, and the feedback
        // screen stays open.
        tap(R.id.btnFeedBackDone);
        assertEquals(context.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) activity.findViewById(R.id.etComment)).setText("Friendly");
        tap(R.id.btnFeedBackDone);
        Wait.until(() -> screen("MapFragmentDriver") != null);
        // The rating and comment reach the server only through the second Done.
        assertEquals(4, trip.get("provider_rating").getAsDouble(), 0);
        assertEquals("Friendly", trip.get("provider_review").getAsString());
    }

    private void waitForMap() {
        Wait.until(() -> screen("MapFragmentDriver") != null);
    }

    /**
     * Returns the first showing dialog that holds the view, or null when none does.
     */
    private Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * True when some showing dialog's tvDialogMessage reads the given string resource.
     */
    private boolean dialogSaying(int message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.tvDialogMessage) != null && context.getString(message)
                .equals(((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString()));
    }

    @Test
    public void requestIsRejectedOrRefusedWhenItsBeepingCountdownRunsOut() {
        // With an empty destination the estimates still show, two decimals with units; the wait
        // for the km suffix lets them load first.
        JsonObject rejected = fileTrip("{destination_address: '', destination_location: []}");
        open();
        Wait.until(() -> text(R.id.tvEstimateDistance).endsWith("km"));
        assertEquals("1.00 km", text(R.id.tvEstimateDistance));
        assertEquals("1.50 mins", text(R.id.tvEstimateTime));
        tap(R.id.btnReject);
        waitForMap();
        // Rejecting takes the provider off the trip without marking a timeout.
        assertFalse(rejected.has("provider_id"));
        assertFalse(rejected.get("is_request_timeout").getAsBoolean());

        JsonObject timedOut = fileTrip("{}");
        // A 3-second countdown lets the second request run out within the test.
        CurrentTrip.getInstance().setTimeLeft(3);
        TripFragment trip = open();
        ShadowSoundPool sound = Shadow.extract((SoundPool) ReflectionHelpers.getField(trip, "soundPool"));
        // Reporting the beep as loaded fires the pool's load listener, as a device would after
        // loading the sound.
        sound.notifyResourceLoaded(R.raw.beep, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(sound.wasResourcePlayed(R.raw.beep));
        // One plus three seconds passes the 3-second countdown, so the request times out, the
        // screen returns to the map and the server marks is_request_timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForMap();
        assertFalse(timedOut.has("provider_id"));
        assertTrue(timedOut.get("is_request_timeout").getAsBoolean());
    }

    @Test
    public void cancelNeedsAReasonAndEndsOnTheMap() {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 1}");
        open();
        tap(R.id.ivCancelTrip);
        Dialog dialog = shownDialogWith(R.id.btnIamSure);
        // Choosing Other with an empty text box is refused with a toast; the same dialog then
        // accepts the typed reason.
        dialog.findViewById(R.id.rbReasonOther).performClick();
        dialog.findViewById(R.id.btnIamSure).performClick();
        assertEquals(context.getString(R.string.msg_plz_give_valid_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etOtherReason)).setText("Flat tyre");
        dialog.findViewById(R.id.btnIamSure).performClick();
        waitForMap();
        assertEquals(1, trip.get("is_trip_cancelled").getAsInt());
        assertEquals("Flat tyre", trip.get("cancel_reason").getAsString());
    }

    @Test
    public void completedTripReopensAtItsInvoiceAndTheRatingCanBeSkipped() {
        // Status 9 with is_trip_end makes the app open at the invoice instead of the trip screen,
        // so the test launches directly rather than through open, which waits for the trip screen.
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 9, is_trip_end: 1, total: 12.5,"
                + " total_time: 14, total_distance: 5.2, distance_cost: 6.3, toll_amount: 2, invoice_number: INV7}");
        activity = launch().get();
        StandIn.connectNetwork(true);
        Wait.until(() -> screen("invoice_fragment") != null && text(R.id.tvInvoiceTotal).equals("$12.50"));
        assertEquals("INV7", text(R.id.tvInvoiceNumber));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rcvInvoice)).getAdapter().getItemCount());
        tap(R.id.btnInvoiceSubmit);
        Wait.until(() -> screen("FeedbackFragment") != null);
        // The feedback screen formats total_time 14 as "14.00 mins" and total_distance 5.2 as
        // "5.20 km".
        assertEquals("14.00 mins", text(R.id.tvTripTime));
        assertEquals("5.20 km", text(R.id.tvTripDistance));
        tap(R.id.btnFeedBackCancel);
        waitForMap();
        // Skipping the rating leaves the trip without is_user_rated.
        assertFalse(trip.has("is_user_rated"));
    }

    @Test
    public void riderIsCalledThroughTheDialerOrTheMaskedCall() {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 1}");
        open();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        tap(R.id.btnCallCustomer);
        Intent dial = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial number joins the rider's country_phone_code and phone, so "+1" and "5550111"
        // give tel:+15550111.
        assertEquals("tel:+15550111", dial.getDataString());

        // With call masking on, the call goes through the server instead: voice_calls counts it, a
        // message dialog shows, the button stays disabled for five seconds, and no dialer starts.
        AppPreferences.getInstance(context).setCallMaskingEnabled(true);
        tap(R.id.btnCallCustomer);
        Wait.until(() -> dialogSaying(R.string.text_call_message));
        assertEquals(1, trip.get("voice_calls").getAsInt());
        assertFalse(activity.findViewById(R.id.btnCallCustomer).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(activity.findViewById(R.id.btnCallCustomer).isEnabled());
        assertNull(application.getNextStartedActivity());
    }

    @Test
    public void unreadRiderMessageShowsUntilTheChatIsOpenedWhereTheDriverReplies() {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 1}");
        open();
        // The rider's message is written under the node named by the trip id, which the trip
        // screen watches for unread messages.
        DatabaseReference chat = FirebaseDatabase.getInstance().getReference()
                .child(trip.get("id").getAsString());
        chat.child("m1").setValue(new Message("m1", "I am at the gate", "2024-01-01T10:00:00.000Z", 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivHaveMessage).getVisibility());

        tap(R.id.btnChat);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // The chat activity is built from the intent the trip screen started, so it gets the same
        // extras.
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the chat hides the unread icon; the driver's reply then follows the rider's
        // message as the second row.
        assertEquals(View.GONE, activity.findViewById(R.id.ivHaveMessage).getVisibility());
        ((EditText) chatScreen.findViewById(R.id.etMessage)).setText("Coming");
        chatScreen.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = chatScreen.findViewById(R.id.rcvChat);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("Coming", ((TextView) messages.getChildAt(1).findViewById(R.id.tvChatMessage)).getText().toString());
    }

    @Test
    public void routeWaitingTimeAndDrivenPathFollowTheTrip() {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 4}");
        long arrived = System.currentTimeMillis();
        trip.addProperty("provider_arrived_time_ms", arrived);
        TripFragment screen = open();
        // The map and its polylines are read from private fields by reflection.
        GoogleMap map = ReflectionHelpers.getField(screen, "googleMap");
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        // Waits until the route from pickup to drop is drawn as one line and the server has stored
        // it under triplocation.
        Wait.until(() -> lines.size() == 1 && trip.getAsJsonObject("triplocation")
                .has("googlePickUpLocationToDestinationLocation"));
        assertEquals(DROP[0], lines.get(0).points.get(1).latitude, 1e-9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llWaitTime).getVisibility());
        assertEquals("Wait time starts after", text(R.id.tvWaitTimeLabel));
        // The stand-in counts the wait by the wall clock when it answers, between the arrival and
        // now; the screen's ticker then counted down one to three seconds.
        long free = 60 * trip.getAsJsonObject("trip_service").get("waiting_time_start_after_minute").getAsLong();
        long waited = (System.currentTimeMillis() - arrived) / 1000;
        long left = Long.parseLong(text(R.id.tvWaitTime).replace("s", ""));
        assertTrue(left + "s left", left < free && left >= free - waited - 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals((left - 1) + "s", text(R.id.tvWaitTime));

        // Starting the trip hides the waiting time.
        tap(R.id.btnJobStatus);
        Wait.until(() -> text(R.id.btnJobStatus).equals("End trip"));
        assertEquals(View.GONE, activity.findViewById(R.id.llWaitTime).getVisibility());
        // Four seconds at PICKUP, then four at DROP, give the location updates time to extend the
        // driven path.
        moveTo(PICKUP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        int driven = drivenPath(screen, lines).size();
        moveTo(DROP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // A trip refresh may add its own point, so the path is checked to have grown to the
        // drop (the location filter smooths the fix).
        List<LatLng> path = drivenPath(screen, lines);
        assertTrue(path.size() > driven);
        assertEquals(DROP[0], path.get(path.size() - 1).latitude, 1e-3);
    }

    /** The driven path as last drawn: the newest line that is not the route (a refresh may redraw the route after it). */
    private List<LatLng> drivenPath(TripFragment screen, List<Polyline> lines) {
        // Works on a copy, so removing the route leaves the map's own list as it is.
        List<Polyline> drawn = new ArrayList<>(lines);
        drawn.remove((Polyline) ReflectionHelpers.getField(screen, "routePolyline"));
        return drawn.get(drawn.size() - 1).points;
    }

    @Test
    public void navigationTargetAndRentalPackage() {
        // The second city type together with car_rental_id r1 gives the trip the rental package
        // checked at the end.
        fileTrip("{is_provider_accepted: 1, is_provider_status: 1, car_rental_id: r1}").add("trip_service",
                server.data.getAsJsonArray("city_types").get(1).deepCopy());
        open();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // At status 1 the navigation target is the pickup, so the chooser's Google Maps intent
        // holds PICKUP's coordinates.
        tap(R.id.ivToolbarIcon);
        Intent chooser = application.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent google = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=39.7983,-89.6544", google.getDataString());

        // A long press on the target icon stops the update service, and two seconds later it is
        // started again.
        activity.findViewById(R.id.ivTipTargetLocation).performLongClick();
        assertEquals(EberUpdateService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        application.clearStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(EberUpdateService.class.getName(), application.getNextStartedService().getComponent().getClassName());

        tap(R.id.tvRentalTrip);
        Dialog dialog = shownDialogWith(R.id.tvPackageName);
        assertEquals("Rental 2 hours", ((TextView) dialog.findViewById(R.id.tvPackageName)).getText().toString());
        assertEquals("$40.00", ((TextView) dialog.findViewById(R.id.tvPackagePrice)).getText().toString());
        assertEquals("120.00mins & 30.00km", ((TextView) dialog.findViewById(R.id.tvPackageUnitPrice)).getText().toString());
    }

    private void broadcast(String action) {
        // LocalBroadcastManager delivers through the main looper, so idling runs the receivers
        // before anything is checked.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tripBroadcastsChangeTheScreen() {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 4, payment_mode: 0}");
        open();
        // payment_mode 0 shows as Card, and the two payment broadcasts switch the label each way.
        assertEquals("Card", text(R.id.tvPaymentMode));
        broadcast("eber.provider.PAYMENT_CASH");
        assertEquals("Cash", text(R.id.tvPaymentMode));
        broadcast("eber.provider.PAYMENT_CARD");
        assertEquals("Card", text(R.id.tvPaymentMode));
        // The destination is changed on the server first; after the broadcast, the screen has to
        // get it from there to show it.
        trip.addProperty("destination_address", "35 Station Road, Springfield");
        broadcast("eber.provider.USER_DESTINATION_UPDATE");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Wait.until(() -> text(R.id.tvMapDestinationAddress).equals("35 Station Road, Springfield"));
        broadcast("eber.provider.PROVIDER_TRIP_END");
        Wait.until(() -> screen("invoice_fragment") != null);

        for (String action : new String[]{"eber.provider.TRIP_ACCEPTED_BY_ANOTHER_PROVIDER",
                "eber.client.ACTION_TRIP_CANCEL_BY_ADMIN", "eber.provider.USER_CANCEL_TRIP"}) {
            // Each action needs the trip screen back, so the trip id is stored again and the
            // activity reopens it; the action then returns the driver to the map.
            AppPreferences.getInstance(context).setTripId(trip.get("id").getAsString());
            activity.openTripFragment();
            Wait.until(() -> tripScreen() != null && text(R.id.tvUserName).equals("Riley Rider"));
            broadcast(action);
            waitForMap();
        }
        // At least one of the three actions left the trip-cancelled message dialog showing.
        assertTrue(dialogSaying(R.string.message_trip_cancel));
    }

    private void startOnlineService() {
        // Starts EberUpdateService through HomeFlow with the startforeground action.
        HomeFlow.startService(new Intent(context, EberUpdateService.class).setAction("com.jigo.driver.startforeground"));
    }

    @Test
    public void theTripChannelShowsTheWaitAfterArrivedAndTheTotalDistanceAsItGrows() {
        // At status 2, the first tap marks arrival and shows the wait time, and the second starts
        // the trip at 0.00 km; the distance then grows after the move to DROP.
        fileTrip("{is_provider_accepted: 1, is_provider_status: 2}");
        open();
        startOnlineService();
        tap(R.id.btnJobStatus);
        Wait.until(() -> activity.findViewById(R.id.llWaitTime).getVisibility() == View.VISIBLE);
        tap(R.id.btnJobStatus);
        Wait.until(() -> text(R.id.btnJobStatus).equals("End trip"));
        assertEquals("0.00 km", text(R.id.tvEstimateDistance));
        moveTo(DROP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Wait.until(() -> !text(R.id.tvEstimateDistance).equals("0.00 km"));
    }

    @Test
    public void aTripIsChargedForThePathDrivenAlsoWhileTheChatCoversTheTripScreen() {
        // Strand, Oxford Circus, Euston, King's Cross.
        double[][] path = {{51.5111, -0.1197}, {51.5152, -0.1419}, {51.5282, -0.1337}, {51.5308, -0.1238}};
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 4}");
        // The driver stands at the Strand before launch, so the first stored waypoint is the
        // path's first point.
        moveTo(path[0]);
        ActivityController<MainDrawerActivity> home = launch();
        activity = home.get();
        StandIn.connectNetwork(true);
        Wait.until(() -> text(R.id.btnJobStatus).equals("Start trip"));
        startOnlineService();
        tap(R.id.btnJobStatus);
        Wait.until(() -> text(R.id.btnJobStatus).equals("End trip") && storedWaypoints().length() == 1);
        for (int i = 1; i < path.length; i++) {
            if (i == 2) { // the chat covers the trip screen for the rest of the drive
                tap(R.id.btnChat);
                // The home screen is paused and stopped for the rest of the drive, yet every later
                // point must still count toward the fare.
                home.pause().stop();
            }
            moveTo(path[i]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        home.start().resume();
        activity.findViewById(R.id.btnJobStatus).performClick();
        tap(R.id.btnJobStatus);
        Wait.until(() -> trip.has("total"));
        List<LatLng> driven = new ArrayList<>();
        for (double[] point : path) {
            driven.add(new LatLng(point[0], point[1]));
        }
        // Kilometres to two decimals: 3456 m gives 345.6, which rounds to 346 and becomes 3.46 km.
        double km = Math.round(SphericalUtil.computeLength(driven) / 10) / 100.0;
        JsonObject prices = trip.getAsJsonObject("trip_service");
        assertEquals(km, trip.get("total_distance").getAsDouble(), 0.01);
        // Expected fare: base_price plus the distance beyond base_price_distance times
        // price_per_unit_distance. For example, base 5, base distance 1, rate 2 and 3.46 km give 5
        // + 2.46 × 2 = 9.92.
        assertEquals(prices.get("base_price").getAsDouble() + (km - prices.get("base_price_distance").getAsDouble())
                * prices.get("price_per_unit_distance").getAsDouble(), trip.get("total").getAsDouble(), 0.02);
    }

    @Test
    public void withoutNetworkAStatusStepClosesItsProgress() throws Exception {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 1}");
        open();
        // With the network gone the status request fails, and the server's status stays at 1.
        StandIn.goOffline();
        tap(R.id.btnJobStatus);
        Views.toldTheRequestFailed();
        assertEquals(1, trip.get("is_provider_status").getAsInt());
    }

    @Test
    public void withoutNetworkTheRatingClosesItsProgress() throws Exception {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 9, is_trip_end: 1, total: 12.5}");
        home = launch();
        activity = home.get();
        StandIn.connectNetwork(true);
        Wait.until(() -> screen("invoice_fragment") != null && text(R.id.tvInvoiceTotal).equals("$12.50"));
        tap(R.id.btnInvoiceSubmit);
        Wait.until(() -> screen("FeedbackFragment") != null);
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        // Going offline only after the rating is set makes just the submission fail, so no
        // provider_rating reaches the trip.
        StandIn.goOffline();
        tap(R.id.btnFeedBackDone);
        Views.toldTheRequestFailed();
        assertFalse(trip.has("provider_rating"));
    }

    @Test
    public void aStoredRouteEndingFarFromTheDropIsDrawnAfterOneMoreFetch() {
        // The stored route ends 0.01 degrees of latitude north of DROP, about 1.1 km away.
        LatLng end = new LatLng(DROP[0] + 0.01, DROP[1]);
        // The stored answer has one route with one leg, whose end_location is that point and whose
        // step polyline is encoded from PICKUP to it.
        String points = new JsonPrimitive(PolyUtil.encode(Arrays.asList(new LatLng(PICKUP[0], PICKUP[1]), end))).toString();
        JsonObject paths = new JsonObject();
        paths.addProperty("googlePickUpLocationToDestinationLocation", JsonParser.parseString("{status: OK, routes: [{legs:"
                + " [{end_location: {lat: " + end.latitude + ", lng: " + end.longitude + "}, steps: [{polyline: {points: "
                + points + "}}]}]}]}").toString());
        fileTrip("{is_provider_accepted: 1, is_provider_status: 4}").add("triplocation", paths);
        TripFragment screen = open();
        List<Polyline> lines = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "googleMap"), "polylines");
        // The fetch again is a second after the first answer, which comes on its own time.
        Wait.until(() -> {
            // Each poll advances the looper by a second, so the delayed second fetch gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return lines.size() == 1;
        });
        assertEquals(end.latitude, lines.get(0).points.get(1).latitude, 1e-5);
    }

    @Test
    public void aTripScreenOpenedAgainKeepsItsOwnEstimateTimerWhenTheFirstIsDestroyed() {
        fileTrip("{is_provider_accepted: 1, is_provider_status: 4}");
        open();
        tap(R.id.btnJobStatus);
        Wait.until(() -> text(R.id.btnJobStatus).equals("End trip"));
        // The first home screen stays alive while a second opens the same trip; the test passes
        // when the second shows End trip and destroying the first throws nothing.
        ActivityController<MainDrawerActivity> first = home;
        home = launch();
        activity = home.get();
        Wait.until(() -> tripScreen() != null && text(R.id.btnJobStatus).equals("End trip"));
        first.pause().stop().destroy();
    }

    @Test
    public void aRouteAnsweredAfterTheTripScreenIsClosedIsDropped() throws Exception {
        JsonObject trip = fileTrip("{is_provider_accepted: 1, is_provider_status: 2}");
        open();
        tap(R.id.btnJobStatus);
        // Polls up to 500 × 10 ms, five seconds of wall time, for the server to record status 4.
        for (int i = 0; i < 500 && trip.get("is_provider_status").getAsInt() != 4; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // Arrived: the route is asked for
        // The home screen is destroyed before the route answer is handled; the later sleep and
        // idle hand that answer to the closed screen, and the test passes when nothing throws.
        home.pause().stop().destroy();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
