/*
 * Tests EarningActivity's day and week tabs, each a fragment in the activity's view pager. The
 * earnings come from trips that Trips.completed adds to the server for the signed-in provider.
 * open() waits until the day page's llData is shown, and page(i) returns the i-th fragment's view.
 * The day tab takes a date from a DatePickerDialog and the week tab takes a row from a list of
 * weeks; tapping a bar in the week chart moves the pager to the day tab for that bar. A third test
 * cuts the connection, then points the client at a missing path, and checks both tabs.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Views.rows;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.data.ApiClient;
import server.StandInServer;
import support.StandIn;
import support.Trips;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class EarningActivityTest {

    private StandInServer server;
    private JsonObject provider;
    private EarningActivity earnings;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        provider = StandIn.signIn();
    }

    private void open() {
        earnings = Robolectric.buildActivity(EarningActivity.class).setup().get();
        Wait.until(() -> page(0).findViewById(R.id.llData).isShown());
    }

    private View page(int index) {
        return earnings.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theDayTabShowsTodayAndAPickedDay() {
        // Today's trips pay the provider 20 and 8, so the total reads $28.00, and their fares of
        // 25 and 10 make $35.00. The trip three days back is left out.
        Trips.completed(server, provider, new Date(), 25, 20, 1);
        Trips.completed(server, provider, new Date(), 10, 8, 2);
        Trips.completed(server, provider, Trips.daysAgo(3), 40, 30, 1);
        open();
        View day = page(0);
        assertEquals("$28.00", text(day, R.id.tvTripTotal));
        assertTrue(rows(day, R.id.rcvOrderEarning).toString(), rows(day, R.id.rcvOrderEarning).contains("Fares $35.00"));
        assertTrue(rows(day, R.id.rcvProviderAnalytic).contains("2 Trips"));
        assertEquals(2, rows(day, R.id.rcvOrders).size());

        day.findViewById(R.id.tvTripDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker cannot go past the present moment.
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.setTime(Trips.daysAgo(3));
        picker.updateDate(threeDaysAgo.get(Calendar.YEAR), threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking three days back reloads the tab; only that day's trip counts, and its 30 gives
        // $30.00.
        Wait.until(() -> text(day, R.id.tvTripTotal).equals("$30.00"));
        assertTrue(text(day, R.id.tvTripDate).endsWith(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(Trips.daysAgo(3))));
        assertEquals(1, rows(day, R.id.rcvOrders).size());
    }

    @Test
    public void theWeekTabChartsAPickedWeekAndABarOpensItsDay() {
        open();
        View week = page(1);
        Wait.until(() -> week.findViewById(R.id.llData).isShown());
        week.findViewById(R.id.tvTripDate).performClick();
        ListView weeks = ShadowDialog.getLatestDialog().findViewById(R.id.lvWeeks);
        // The last entry in the week list is the week picked below.
        int oldest = weeks.getCount() - 1;
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.JANUARY, 1);
        // Moves start back to the first day of the week that holds January 1. For example, if that
        // day falls 3 places after the locale's first weekday, (3 + 7) % 7 = 3 days are taken off.
        start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) - start.getFirstDayOfWeek() + 7) % 7));
        // One minute past midnight keeps the trip inside the week's first day.
        start.add(Calendar.MINUTE, 1);
        Trips.completed(server, provider, start.getTime(), 25, 20, 1);
        // The second trip, two days later, pays 7.5, so the week totals 20 + 7.5 = $27.50.
        Trips.completed(server, provider, new Date(start.getTimeInMillis() + 2 * 86_400_000L), 10, 7.5, 2);
        // The trips are added after the week list opens but before a week is picked, so the load
        // for the pick includes them.
        weeks.performItemClick(null, oldest, 0);
        Wait.until(() -> text(week, R.id.tvTripTotal).equals("$27.50"));
        BarChart chart = week.findViewById(R.id.barChartState);
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(start.getTime()),
                chart.getXAxis().getValueFormatter().getAxisLabel(0, chart.getXAxis()));
        // Entry index 2 is the day of the second trip, two days after start.
        assertEquals(7.5f, chart.getData().getDataSetByIndex(0).getEntryForIndex(2).getY(), 0);

        // The pager is set to the week page and the looper idled, so the chart is laid out with a
        // real width before it is touched.
        earnings.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // With seven bars, the first bar's centre sits at width / 14. The tap lands on the day of
        // the first trip, so the day tab then shows its $20.00.
        float x = chart.getWidth() / 14f;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        Wait.until(() -> text(page(0), R.id.tvTripTotal).equals("$20.00"));
        assertEquals(0, earnings.viewPager.getCurrentItem());
    }

    @Test
    public void aDayOrWeekWithNoAnswerOrAnErrorStatusLetsGoOfTheProgressAndSaysSo() throws Exception {
        open();
        Wait.until(() -> page(1).findViewById(R.id.llData).isShown());
        StandIn.goOffline();
        // With no connection, each tab ends on msg_request_failed.
        reloadDayAndWeek(earnings.getString(R.string.msg_request_failed));
        // A base URL under a missing path gives a 404 answer, shown through msg_error_code.
        new ApiClient().setBaseUrl(server.baseUrl() + "gone/");
        reloadDayAndWeek(earnings.getString(R.string.msg_error_code, 404));
    }

    /**
     * Confirms the day picker unchanged, then picks the first week, and checks each step ends the
     * progress with the message. Resetting ShadowToast in between keeps the day's toast from
     * passing for the week's.
     */
    private void reloadDayAndWeek(String message) {
        page(0).findViewById(R.id.tvTripDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Wait.until(() -> !Views.progressShowing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        page(1).findViewById(R.id.tvTripDate).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvWeeks)).performItemClick(null, 0, 0);
        Wait.until(() -> !Views.progressShowing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
