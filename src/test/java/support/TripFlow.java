/*
 * Drives the driver app one screen per call to act, with all progress held in static fields, so
 * calls must follow the order in which the app shows the screens. While fewer than two trips are
 * recorded, the home screen goes to HomeFlow first, and takeTrip runs whenever the trip fragment
 * is resumed. Once two trips are stored, act branches on the activity's type and on detailRated
 * through the drawer, history, detail and earnings. The detail step sets detailRated, which turns
 * the next history visit into a plain back and the next drawer tap from row 1 to row 5.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.MainDrawerActivity;
import com.jalnoria.eber.driver.TripHistoryActivity;
import com.jalnoria.eber.driver.TripHistoryDetailActivity;
import com.jigo.driver.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.AppPreferences;
import server.StandInServer;

/**
 * The start command's trip flow (-Dstart.flow=trip), on from the trip screen of the home flow: two
 * trips to the invoice (the rider rated on the first only), then through the drawer the history,
 * the unrated trip's detail (rated there) and the earnings, checked against the stand-in's trips.
 * Each step is printed and shot to target/screens/.
 */
final class TripFlow {

    /**
     * Handed to HomeFlow.moveTo after each status tap: PICKUP while the button reads Arrived or
     * Start trip, DROP once it reads End trip.
     */
    private static final double[] PICKUP = {22.30, 70.80};
    private static final double[] DROP = {22.32, 70.78};
    /**
     * Must be set before the first act, since takeTrip looks trips up in its trips map.
     */
    static StandInServer server;
    /**
     * The trips finished in this flow, in order; its size picks between taking a trip and touring
     * the drawer screens.
     */
    private static final List<JsonObject> trips = new ArrayList<>();
    /**
     * Screenshot name prefix and counter; both are reset on each act call, so numbering restarts
     * per screen.
     */
    private static String screen;
    private static int shots;
    /**
     * Set once the second trip is rated on its detail screen.
     */
    private static boolean detailRated;

    private TripFlow() {
    }

    static void act(Activity activity, String name) throws Exception {
        screen = name;
        shots = 0;
        if (activity instanceof MainDrawerActivity && trips.size() < 2) {
            HomeFlow.act(activity);
            if (shown(activity, "trip_fragment") != null) {
                // The first trip is rated and the second skipped, because trips is empty only on
                // the first pass.
                takeTrip((MainDrawerActivity) activity, trips.isEmpty());
                if (trips.size() == 1) {
                    // Files the next request for the same provider, so a later call finds a second
                    // trip to take.
                    HomeFlow.fileTripRequest(AppPreferences.getInstance(activity).getProviderId());
                }
            }
        }
        // Not an else branch: the call that records the second trip goes straight on to the
        // drawer, because the size is now 2.
        if (activity instanceof MainDrawerActivity && trips.size() == 2) {
            Views.tapNavigation(activity);
            shot(activity, "drawer");
            Views.tapRow(activity.findViewById(R.id.listViewDrawer), detailRated ? 5 : 1);
        } else if (activity instanceof TripHistoryActivity && !detailRated) {
            RecyclerView list = activity.findViewById(R.id.history_recycler_view);
            // Three items are expected: a "Today" separator, then the second trip above the first,
            // as the asserted costs show.
            Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            assertEquals("Today", text(list.getChildAt(0), R.id.tvDateSeparator));
            assertEquals(money(trips.get(1).get("total").getAsDouble()), text(list.getChildAt(1), R.id.tvHistoryTripCost));
            assertEquals(money(trips.get(0).get("total").getAsDouble()), text(list.getChildAt(2), R.id.tvHistoryTripCost));
            // Opens the second trip, the one whose rating was skipped.
            list.getChildAt(1).performClick();
        } else if (activity instanceof TripHistoryDetailActivity) {
            JsonObject trip = trips.get(1);
            assertEquals(trip.get("id").getAsString(), activity.getIntent().getStringExtra("trip_id"));
            Wait.until(() -> text(activity, R.id.tvHistoryDetailClientName).length() > 0);
            // Reads the private googleMap field's polylines by reflection; exactly one drawn route
            // is expected.
            assertEquals(1, ReflectionHelpers.<List<?>>getField(ReflectionHelpers.getField(activity, "googleMap"), "polylines").size());
            shot(activity, "detail");
            tap(activity, R.id.llHistoryRate);
            // The dialog that the rate row just opened.
            Dialog feedback = ShadowDialog.getLatestDialog();
            ((RatingBar) feedback.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
            feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
            Wait.until(() -> trip.has("is_user_rated") && !activity.findViewById(R.id.llHistoryRate).isShown());
            shot(activity, "rated");
            // Set before going back, so the history branch above is skipped on the next visit.
            detailRated = true;
            Views.tapNavigation(activity);
        } else if (activity instanceof TripHistoryActivity) {
            // Second visit to history, after rating: straight back to the drawer.
            Views.tapNavigation(activity);
        } else if (activity instanceof EarningActivity) {
            // Expected total is the sum of both trips' service fees, e.g. 3.00 + 4.50 gives
            // "$7.50".
            String total = money(trips.get(0).get("provider_service_fees").getAsDouble()
                    + trips.get(1).get("provider_service_fees").getAsDouble());
            // Both tabs must show the same total and "2 Trips". Only tab 0's order list is checked
            // for two rows.
            for (int tab = 0; tab < 2; tab++) {
                ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(tab).view.performClick();
                // Assumes the fragment manager lists each tab's page at that tab's index.
                View page = ((EarningActivity) activity).getSupportFragmentManager().getFragments().get(tab).getView();
                Wait.until(() -> text(page, R.id.tvTripTotal).equals(total));
                assertTrue(Views.rows(page, R.id.rcvProviderAnalytic).contains("2 Trips"));
                assertTrue(tab == 1 || Views.rows(page, R.id.rcvOrders).size() == 2);
                System.out.println("  total " + total + ", 2 Trips");
                shot(activity, tab == 0 ? "day" : "week");
            }
        }
    }

    /**
     * Accepts the request, steps the status button through to the end and submits the invoice.
     * With rate it gives 5 stars, otherwise it cancels the feedback. The trip is recorded only at
     * the very end.
     */
    private static void takeTrip(MainDrawerActivity home, boolean rate) throws Exception {
        JsonObject trip = server.trips.get(AppPreferences.getInstance(home).getTripId());
        shot(home, "request");
        tap(home, R.id.btnAccept);
        Wait.until(() -> home.findViewById(R.id.llUpDateStatus).isShown());
        // Each pass shoots the current label, taps, and waits for the next label.
        for (String label : new String[]{"Arrived", "Start trip", "End trip"}) {
            shot(home, "status-" + text(home, R.id.btnJobStatus));
            tap(home, R.id.btnJobStatus);
            Wait.until(() -> text(home, R.id.btnJobStatus).equals(label));
            HomeFlow.moveTo(label.equals("End trip") ? DROP : PICKUP);
        }
        shot(home, "status-End-trip");
        home.findViewById(R.id.btnJobStatus).performClick(); // the end takes a double tap
        tap(home, R.id.btnJobStatus);
        Wait.until(() -> shown(home, "invoice_fragment") != null && !text(home, R.id.tvInvoiceTotal).isEmpty());
        shot(home, "invoice");
        // The server must have marked the trip complete, and the invoice must show its total in
        // money format.
        assertEquals(1, trip.get("is_trip_completed").getAsInt());
        assertEquals(money(trip.get("total").getAsDouble()), text(home, R.id.tvInvoiceTotal));
        tap(home, R.id.btnInvoiceSubmit);
        Wait.until(() -> shown(home, "FeedbackFragment") != null);
        if (rate) {
            ((RatingBar) home.findViewById(R.id.ratingBar)).setRating(5);
        }
        shot(home, rate ? "rating" : "rating-skipped");
        tap(home, rate ? R.id.btnFeedBackDone : R.id.btnFeedBackCancel);
        // is_user_rated must be present exactly when the trip was rated.
        Wait.until(() -> trip.has("is_user_rated") == rate && shown(home, "MapFragmentDriver") != null);
        shot(home, "map");
        trips.add(trip);
    }

    /**
     * Returns the fragment only while it is resumed, otherwise null. The cast means it works only
     * on MainDrawerActivity.
     */
    private static Fragment shown(Activity activity, String tag) {
        Fragment fragment = ((MainDrawerActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    private static String money(double amount) {
        // Locale.US keeps the decimal point whatever the default locale, e.g. 7.5 gives "$7.50".
        return "$" + String.format(Locale.US, "%.2f", amount);
    }

    private static String text(Activity activity, int id) {
        // Searches the whole decor view rather than just the content. The cast throws if the id is
        // not a TextView.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The condition is already true, so this only idles the main looper once after the click.
        Wait.until(() -> true);
    }

    /** Prints the step and writes its screenshot. */
    private static void shot(Activity activity, String step) throws Exception {
        // e.g. screen "trip", with no shots yet and step "status-Start trip", gives
        // "trip.1-status-Start-trip".
        String name = screen + "." + ++shots + "-" + step.replace(' ', '-');
        System.out.println("  " + name);
        StartApp.screenshot(activity, new File("target/screens", name + ".png"));
    }
}
