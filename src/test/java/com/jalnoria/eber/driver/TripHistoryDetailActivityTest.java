/*
 * Tests the trip detail screen for one completed trip seeded on the StandIn server. setUp signs a
 * provider in, creates the trip with Trips.completed and opens the screen with its trip_id, unit
 * and currency extras, then waits for the rider's name as a sign the detail answer has arrived.
 * The tests then read the markers and polylines drawn on the map through drawn, check the figures
 * and the invoice dialog, and submit the feedback dialog. The feedback result is read back from
 * the trip object that setUp holds.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import server.StandInServer;
import support.StandIn;
import support.Trips;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryDetailActivityTest {

    private JsonObject trip;
    private TripHistoryDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandIn.setUp();
        JsonObject provider = StandIn.signIn();
        trip = Trips.completed(server, provider, new Date(), 25, 20, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripHistoryDetailActivity.class)
                .putExtra("trip_id", trip.get("id").getAsString()).putExtra("unit", 1).putExtra("currency", "USD");
        detail = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        // The client name is only filled from the server's answer, so a non-empty name means the
        // detail has loaded.
        Wait.until(() -> text(R.id.tvHistoryDetailClientName).length() > 0);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> drawn(GoogleMap map, String kind) throws Exception {
        // kind must be the exact name of a field declared on GoogleMap, here markers or polylines;
        // any other name throws NoSuchFieldException.
        Field field = GoogleMap.class.getDeclaredField(kind);
        field.setAccessible(true);
        return (List<T>) field.get(map);
    }

    @Test
    public void theTripShowsOnItsMapWithItsFiguresAndInvoiceAndGoesFullScreen() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync hands the map to a callback, which stores it in the one-element array
        // because a lambda cannot assign a local variable.
        Wait.until(() -> map[0] != null);
        List<Marker> markers = drawn(map[0], "markers");
        // The two markers sit at the trip's two end positions, and the path line runs through
        // three points with the middle one at 40.01, -74.02.
        assertEquals(new LatLng(40.0, -74.0), markers.get(0).getPosition());
        assertEquals(new LatLng(40.02, -74.03), markers.get(1).getPosition());
        List<Polyline> lines = drawn(map[0], "polylines");
        assertEquals(new LatLng(40.01, -74.02), lines.get(0).points.get(1));
        assertEquals(3, lines.get(0).points.size());

        assertEquals("Riley Rider", text(R.id.tvHistoryDetailClientName));
        assertEquals("Today", text(R.id.tvHistoryDetailDate));
        // The trip was seeded with a total of 25 and an earning of 20, shown with a dollar sign
        // for the USD currency extra.
        assertEquals("$25.00", text(R.id.tvHistoryDetailCost));
        assertEquals("$20.00", text(R.id.tvProviderEarning));
        assertEquals("12.00 mins", text(R.id.tvHistoryDetailTripTime));
        assertEquals("4.50 km", text(R.id.tvHistoryDetailDistance));
        assertEquals("9 Drop Street", text(R.id.tvFareDest));

        // The full-screen button toggles: the first tap hides the details and the second brings
        // the from-and-to block back.
        detail.findViewById(R.id.ivFullScreen).performClick();
        assertFalse(detail.findViewById(R.id.llDetails).isShown());
        detail.findViewById(R.id.ivFullScreen).performClick();
        assertTrue(detail.findViewById(R.id.llFromAndTo).isShown());

        // The toolbar button opens the invoice, which shows the total, cash payment and a single
        // invoice line.
        detail.findViewById(R.id.btnToolBar).performClick();
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertEquals("$25.00", ((TextView) invoice.findViewById(R.id.tvInvoiceTotal)).getText().toString());
        assertEquals(detail.getString(R.string.text_payment_with_cash),
                ((TextView) invoice.findViewById(R.id.tvPaymentWith)).getText().toString());
        RecyclerView lines2 = invoice.findViewById(R.id.rcvInvoice);
        assertEquals(1, lines2.getAdapter().getItemCount());
    }

    @Test
    public void theRiderIsRatedOnceStarsAreGiven() {
        View rate = detail.findViewById(R.id.llHistoryRate);
        // The trip starts unrated, so the rate row is shown.
        assertTrue(rate.isShown());
        rate.performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals("Riley Rider", ((TextView) feedback.findViewById(R.id.tvDriverNameDialog)).getText().toString());
        feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // Submitting without stars is refused with a toast.
        assertEquals(detail.getString(R.string.msg_give_ratting), ShadowToast.getTextOfLatestToast());

        ((RatingBar) feedback.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        ((TextView) feedback.findViewById(R.id.etDialogComment)).setText("Polite");
        feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // After stars and a comment are given the rate row hides, and the trip object from setUp
        // shows is_user_rated 1 along with the rating and review.
        Wait.until(() -> !rate.isShown());
        assertFalse(feedback.isShowing());
        assertEquals(1, trip.get("is_user_rated").getAsInt());
        assertEquals(4.0, trip.get("provider_rating").getAsDouble(), 0);
        assertEquals("Polite", trip.get("provider_review").getAsString());
    }

    @Test
    public void aRatingOrDetailWithNoAnswerLetsGoOfTheProgressAndSaysSo() throws Exception {
        StandIn.goOffline();
        detail.findViewById(R.id.llHistoryRate).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        Views.toldTheRequestFailed();
        // A failed rating leaves the rate row in place for another try.
        assertTrue(detail.findViewById(R.id.llHistoryRate).isShown());

        // A second detail screen opened from the same intent while offline must also report that
        // its detail request failed.
        Robolectric.buildActivity(TripHistoryDetailActivity.class, detail.getIntent()).setup();
        Views.toldTheRequestFailed();
    }
}
