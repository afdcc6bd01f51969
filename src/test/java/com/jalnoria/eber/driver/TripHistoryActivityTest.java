/*
 * Tests the driver's trip history list against the StandIn server, after StandIn signs a provider
 * in and Trips.completed seeds completed trips at chosen times. open builds the screen and waits
 * until the list has an adapter or the empty text shows. rows binds every adapter position into a
 * fresh holder and reduces it to one string, a header's day or a trip's rider and cost, so tests
 * compare the whole list without scrolling through it. pickDate taps a date field, sets and
 * confirms the picker, and idles the main looper so the date is applied before the next step.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.data.DateFormats;
import app.util.DialogUtils;
import server.StandInServer;
import support.StandIn;
import support.Trips;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {

    private StandInServer server;
    private JsonObject provider;
    private TripHistoryActivity history;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        provider = StandIn.signIn();
    }

    private void open() {
        history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        list = history.findViewById(R.id.history_recycler_view);
        // Either outcome ends the wait: an adapter means trips arrived, and the empty text means
        // there were none.
        Wait.until(() -> list.getAdapter() != null || history.findViewById(R.id.tvNoItemHistory).isShown());
    }

    /** Each row as the adapter binds it: a header's day, or a trip's rider, time and cost. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating a holder for each position by its view type binds off-screen rows too, so
            // rows covers the whole adapter and not just what is visible.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView header = holder.itemView.findViewById(R.id.tvDateSeparator);
            // Header rows are told apart by having a tvDateSeparator view; trip rows have none and
            // give name plus cost.
            rows.add(header != null ? header.getText().toString()
                    : text(holder.itemView, R.id.tvHistoryClientName) + " " + text(holder.itemView, R.id.tvHistoryTripCost));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        history.findViewById(id).performClick();
    }

    private DatePickerDialog pickDate(int id, Date date) {
        tap(id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // Calendar.MONTH is zero-based, as updateDate expects, so the month passes through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void waitForRows(int count) {
        // The exact count is awaited, so the wait also fails if paging loads more or fewer rows
        // than expected.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
    }

    @Test
    public void tripsShowPageByPageUnderTheirDaysAndACompletedTripOpensItsDetail() {
        // Nine trips today (this newest one costing 25, eight more a second apart), one yesterday
        // and two ten days ago make twelve trips.
        JsonObject newest = Trips.completed(server, provider, new Date(), 25, 20, 1);
        for (int i = 1; i < 9; i++) {
            Trips.completed(server, provider, new Date(System.currentTimeMillis() - i * 1000L), 10, 8, 1);
        }
        Trips.completed(server, provider, Trips.daysAgo(1), 10, 8, 1);
        Date older = Trips.daysAgo(10);
        Trips.completed(server, provider, older, 12, 9, 2);
        Trips.completed(server, provider, new Date(older.getTime() - 1000), 12, 9, 2);
        open();

        List<String> firstPage = rows();
        // The first page holds ten trips: Today at index 0, its nine trips, Yesterday at index 10
        // and its trip at 11, which makes 12 rows; the two older trips come with the next page.
        assertEquals(12, firstPage.size());
        assertEquals("Today", firstPage.get(0));
        assertTrue(firstPage.get(1), firstPage.get(1).startsWith("Riley Rider") && firstPage.get(1).contains("25.00"));
        assertEquals("Yesterday", firstPage.get(10));

        // The jump to the end, one pixel back and one forward again gives the list a scroll event
        // at its end, after which the next page must add a header and two trips, making 15 rows.
        list.scrollBy(0, 100_000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 1);
        waitForRows(15);
        Calendar day = Calendar.getInstance();
        day.setTime(older);
        // The older header is the ordinal from DialogUtils.getOrdinalDay for the day of the month,
        // a space, then the full month name.
        assertEquals(DialogUtils.getOrdinalDay(day.get(Calendar.DAY_OF_MONTH)) + " "
                + new SimpleDateFormat("MMMM", Locale.getDefault()).format(older), rows().get(12));
        // Scrolling past the end again must add no rows once the latest dialog has closed.
        list.scrollBy(0, 100_000);
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(15, rows().size());

        // Returning to the top and idling lays out position 1 so its holder can be found.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TripHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Position 1 is the newest trip under the Today header, and its detail intent carries that
        // trip's id and unit 1.
        assertEquals(newest.get("id").getAsString(), detail.getStringExtra("trip_id"));
        assertEquals(1, detail.getIntExtra("unit", -1));
    }

    @Test
    public void noTripsRefreshAndTheDateFilterWithItsChecks() {
        open();
        // With no trips, the empty text shows instead of the list.
        assertTrue(history.findViewById(R.id.tvNoItemHistory).isShown());

        // Two trips on different days give four rows after the refresh: two headers and two trips.
        Trips.completed(server, provider, new Date(), 25, 20, 1);
        Trips.completed(server, provider, Trips.daysAgo(5), 12, 9, 2);
        ((View) history.findViewById(R.id.ivToolbarIcon)).performClick();
        waitForRows(4);
        assertTrue(list.isShown());

        // Searching with no dates, and opening the to-date before a from-date, are each refused
        // with their own toast.
        tap(R.id.ivSearchHistory);
        assertEquals(history.getString(R.string.msg_plz_select_valid_date), ShadowToast.getTextOfLatestToast());
        tap(R.id.rlToDate);
        assertEquals(history.getString(R.string.msg_plz_select_from_date), ShadowToast.getTextOfLatestToast());
        DatePickerDialog from = pickDate(R.id.rlFromDate, Trips.daysAgo(6));
        // The from picker allows no date after now, with one minute of slack for the test's own
        // run time.
        assertTrue(from.getDatePicker().getMaxDate() >= System.currentTimeMillis() - 60_000);
        tap(R.id.ivSearchHistory);
        assertEquals(history.getString(R.string.msg_plz_select_to_date), ShadowToast.getTextOfLatestToast());
        DatePickerDialog to = pickDate(R.id.rlToDate, Trips.daysAgo(4));
        // The to picker's minimum is the start of the chosen from-day, so it falls after seven
        // days ago and no later than six days ago.
        long min = to.getDatePicker().getMinDate();
        assertTrue(min > Trips.daysAgo(7).getTime() && min <= Trips.daysAgo(6).getTime());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Trips.daysAgo(4)),
                ((TextView) history.findViewById(R.id.tvToDate)).getText().toString());

        // Filtering from six to four days ago keeps only the five-day-old trip costing 12, so
        // there is one header and one row.
        tap(R.id.ivSearchHistory);
        waitForRows(2);
        assertTrue(rows().get(1).contains("12.00"));

        ((View) history.findViewById(R.id.ivToolbarIcon)).performClick();
        // Refresh drops the filter, bringing back all four rows and resetting the from field to
        // its placeholder text.
        waitForRows(4);
        assertEquals(history.getString(R.string.text_from),
                ((TextView) history.findViewById(R.id.tvFromDate)).getText().toString());
    }

    @Test
    public void tripsGroupUnderTheDriversOwnDayNotTheServersUtcDay() {
        TimeZone zone = TimeZone.getDefault();
        // At GMT+10, 00:30 local time today is still yesterday in UTC, so the trip must group
        // under Today by the device's day; loadConfig rereads the formats after the zone changes,
        // and the finally block restores both.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10"));
        DateFormats.getInstance().loadConfig();
        try {
            Calendar earlyToday = Calendar.getInstance();
            earlyToday.set(Calendar.HOUR_OF_DAY, 0);
            earlyToday.set(Calendar.MINUTE, 30);
            Trips.completed(server, provider, earlyToday.getTime(), 25, 20, 1);
            open();
            assertEquals(List.of("Today", "Riley Rider $25.00"), rows());
        } finally {
            TimeZone.setDefault(zone);
            DateFormats.getInstance().loadConfig();
        }
    }

    @Test
    public void aHistoryWithNoAnswerLetsGoOfTheProgressAndSaysSo() throws Exception {
        open();
        // Going offline after the first load makes the refresh request fail.
        StandIn.goOffline();
        ((View) history.findViewById(R.id.ivToolbarIcon)).performClick();
        Views.toldTheRequestFailed();
    }
}
