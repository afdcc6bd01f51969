/*
 * Shows one week of a provider's earnings: a date label that opens a week picker, a list of
 * earning groups, a grid of analytics, a total, and a seven-bar chart of daily totals. Each load,
 * either for the current week at start or for a picked week, posts the provider id, session token
 * and week start date. On success it refills the shared earning and analytic lists, rebuilds both
 * adapters, sets the total and redraws the chart. The chart is configured once before the first
 * load, and dateLabels ties each bar index to its day so axis labels and bar taps agree.
 */
package app.earning.week;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.WeekPickerDialog;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.WeekData;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.github.mikephil.charting.charts.BarChart;
import com.jigo.driver.R;

import app.adapters.AnalyticsAdapter;
import app.adapters.EarningAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DateHelper;
import app.util.DialogUtils;

import retrofit2.Response;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import retrofit2.Call;
import retrofit2.Callback;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyEarningFragment extends Fragment implements View.OnClickListener {

    /**
     * Container for the loaded data; it is shown after a successful load and hidden when the
     * server reports an error.
     */
    private LinearLayout dataLayout;
    private MyFontTextView tripDateText;
    private MyAppTitleFontTextView totalText;

    private RecyclerView orderList, analyticList;
    private ImageView paidIcon;
    private DateHelper dateHelper;
    private EarningActivity activity;
    /**
     * Earning rows grouped into inner lists and refilled in place by populateEarnings; the order
     * adapter is rebuilt over this same list on each load.
     */
    private ArrayList<ArrayList<EarningData>> earningGroups;
    private ArrayList<Analytic> analytics;
    /**
     * Year read from the device clock when the fragment starts; the week picker opens on it.
     */
    private int currentYear;
    /**
     * Used only to read the current year.
     */
    private Calendar calendar;
    private BarChart chart;
    /**
     * The open week picker, or null. It is reset to null on dismissal so the next tap builds a
     * fresh dialog.
     */
    private WeekPickerDialog weekDialog;

    /**
     * Seven day labels from the last response, where index i labels the bar at x = i. The list is
     * empty until the first successful load.
     */
    private final ArrayList<String> dateLabels = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only finds the views here; chart setup and loading wait until the host activity exists.
        View view = inflater.inflate(R.layout.fragment_week_earning, container, false);
        tripDateText = view.findViewById(R.id.tvTripDate);
        totalText = view.findViewById(R.id.tvTripTotal);
        orderList = view.findViewById(R.id.rcvOrderEarning);
        analyticList = view.findViewById(R.id.rcvProviderAnalytic);
        dataLayout = view.findViewById(R.id.llData);
        paidIcon = view.findViewById(R.id.ivPaid);
        chart = view.findViewById(R.id.barChartState);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the first load because updateChart expects the listener, axes and formatter
        // to be set on the chart already.
        setupChart();
        // The host must be an EarningActivity. Its apiManager, sessionStore and appHelper supply
        // the date formats, session values and currency formatting used throughout.
        activity = (EarningActivity) getActivity();
        dateHelper = new DateHelper();
        earningGroups = new ArrayList<>();
        analytics = new ArrayList<>();
        tripDateText.setOnClickListener(this);
        // Today's date shows only until loadEarnings, called a few lines below, replaces it with
        // the week range.
        tripDateText.setText(activity.apiManager.dayDateFormat.format(new Date()));
        calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);

        // Index 0 is the week's first date and index 1 its last, the same order loadEarnings takes
        // them in.
        ArrayList<Date> weekDate = dateHelper.getCurrentWeekDates();
        loadEarnings(weekDate.get(0), weekDate.get(1));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvTripDate) {
            showWeekPicker();
        }
    }

    /**
     * Does nothing when no dialog is showing, so either picker callback can call it without
     * checking first.
     */
    private void dismissWeekDialog() {
        if (weekDialog != null && weekDialog.isShowing()) {
            weekDialog.dismiss();
            weekDialog = null;
        }
    }

    private void loadEarnings(Date weekStart, Date weekEnd) {
        // The progress dialog is not cancellable. It is hidden in the response handler once
        // apiManager.isSuccessful accepts the reply.
        DialogUtils.showProgress(activity, "", false, null);

        String start = activity.apiManager.weekDateFormat.format(weekStart);
        String end = activity.apiManager.weekDateFormat.format(weekEnd);
        // The label is set before the request, so it shows the chosen week even if the request
        // fails.
        tripDateText.setText(start + " - " + end);

        JSONObject param = new JSONObject();
        try {
            param.accumulate("provider_id", activity.sessionStore.getProviderId());
            param.accumulate("token", activity.sessionStore.getSessionToken());
            // Only the week's start date is sent, formatted as dd MMM yyyy; the end date is used
            // just for the label.
            param.accumulate("date", activity.apiManager.getDateFormat("dd MMM yyyy").format(weekStart));

            // The request runs asynchronously, and the callback below updates the views and shared
            // lists when the reply arrives.
            ApiClient.getClient().create(ProviderApi.class)
                    .getWeeklyEarning(ApiClient.toJsonBody(param))
                    .enqueue(new Callback<EarningResponse>() {
                        @Override
                        public void onResponse(Call<EarningResponse> call, Response<EarningResponse> apiResponse) {
                            if (activity.apiManager.isSuccessful(apiResponse)) {
                                if (apiResponse.body().isSuccess()) {
                                    EarningResponse response = apiResponse.body();
                                    NumberFormat formatter = activity.appHelper.getCurrencyFormat(activity.sessionStore.getCurrencyCode());
                                    // Both lists are cleared before populateEarnings refills them,
                                    // so loading another week replaces rows instead of appending
                                    // them.
                                    earningGroups.clear();
                                    analytics.clear();

                                    activity.apiManager.populateEarnings(response, earningGroups, analytics, true, activity);

                                    // Fresh adapters are attached on every load, over the same
                                    // list objects.
                                    setupOrderList();
                                    setupAnalyticList();

                                    // The total comes from the week summary and is formatted in
                                    // the session's currency code.
                                    totalText.setText(formatter.format(response.getProviderWeekEarning().getTotalProviderServiceFees()));
                                    dataLayout.setVisibility(View.VISIBLE);
                                    updateChart(response);
                                } else {
                                    // The server's error code is shown and the data area is
                                    // hidden; the chart and lists keep their previous contents.
                                    DialogUtils.showErrorCode(apiResponse.body().getErrorCode(), activity);
                                    dataLayout.setVisibility(View.GONE);
                                }
                                // Runs after both the success branch and the error-flag branch.
                                DialogUtils.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<EarningResponse> call, Throwable t) {
                            DialogUtils.showRequestFailure(activity);
                        }
                    });

        } catch (JSONException e) {
            // If the parameters cannot be built, the request is never sent.
            AppLogger.logError("WeeklyEarning", e);
        }
    }

    private void setupAnalyticList() {
        // Two columns that scroll vertically. Nested scrolling is turned off so the list moves
        // with its scrolling parent.
        analyticList.setLayoutManager(new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false));
        // The list is set up again on every load, so the divider is added only once
        if (analyticList.getItemDecorationCount() == 0) {
            analyticList.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL));
        }
        analyticList.setAdapter(new AnalyticsAdapter(analytics));
        analyticList.setNestedScrollingEnabled(false);
    }

    private void setupOrderList() {
        orderList.setLayoutManager(new LinearLayoutManager(activity));
        orderList.setAdapter(new EarningAdapter(earningGroups));
        orderList.setNestedScrollingEnabled(false);
    }

    private void showWeekPicker() {
        // Prevents a second dialog when the label is tapped while one is already open.
        if (weekDialog != null && weekDialog.isShowing()) return;

        weekDialog = new WeekPickerDialog(activity, currentYear) {
            @Override
            public void onWeekSelected(WeekData weekData) {
                // This start-date label is replaced right away by the full range that loadEarnings
                // sets.
                tripDateText.setText(activity.apiManager.weekDateFormat.format(weekData.getListWeekDate().get(0)));
                // The picked week's date list gives the start at index 0 and the end at index 1.
                loadEarnings(weekData.getListWeekDate().get(0), weekData.getListWeekDate().get(1));
                dismissWeekDialog();
            }

            @Override
            public void onClose() {
                dismissWeekDialog();
            }
        };
        weekDialog.show();
    }

    /**
     * Configures the chart once. Zoom and scaling are off so the seven bars stay fixed, and value
     * labels stay on because seven bars is well under the limit of 60.
     */
    private void setupChart() {
        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(true);
        chart.getDescription().setEnabled(false);
        chart.setMaxVisibleValueCount(60);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDrawGridBackground(false);

        // Tapping a past day's bar opens that day on the first page
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try {
                    // The bar's x is rounded to an index into dateLabels, and labelDateFormat
                    // parses that label back into a date. For example, the fourth bar has x = 3
                    // and reads dateLabels.get(3).
                    Date date = activity.apiManager.labelDateFormat.parse(dateLabels.get(Math.round(e.getX())));
                    // Dates after the current moment are ignored, so tapping a future day does
                    // nothing.
                    if (date.getTime() <= System.currentTimeMillis()) {
                        activity.dailyEarningFragment.loadEarnings(date);
                        activity.setSelectedDate(date);
                        activity.viewPager.setCurrentItem(0, true);
                    }
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 with seven labels puts one label on each whole x value, one per day's bar.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(new DayAxisFormatter(chart));

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setLabelCount(8, false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar for its value text.
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // The right axis is disabled, so only the left axis draws labels.
        rightAxis.setEnabled(false);
        rightAxis.setLabelCount(8, false);
        rightAxis.setSpaceTop(15f);

        Legend legend = chart.getLegend();
        // The legend is disabled, so the layout settings below have no visible effect unless it is
        // turned back on.
        legend.setEnabled(false);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setForm(Legend.LegendForm.SQUARE);
        legend.setFormSize(9f);
        legend.setTextSize(11f);
        legend.setXEntrySpace(4f);
    }

    /**
     * Turns an axis position into its day label by rounding the position to an index into
     * dateLabels.
     */
    private class DayAxisFormatter extends ValueFormatter {
        private final com.github.mikephil.charting.charts.BarLineChartBase<?> chart;
        public DayAxisFormatter(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
            this.chart = chart;
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            int index = Math.round(value);
            // Positions outside 0..6, and every position before the first load, get an empty
            // label; for example, 7.0 rounds to 7, which is out of range.
            return index >= 0 && index < dateLabels.size() ? dateLabels.get(index) : "";
        }

    }

    /**
     * Labels each bar's value with exactly two decimals, so 12.5 becomes 12.50 and 3 becomes 3.00.
     */
    public class TwoDecimalFormatter extends ValueFormatter {
        private final DecimalFormat format = new DecimalFormat("0.00");

        @Override
        public String getFormattedValue(float value) {
            return format.format(value);
        }
    }

    /**
     * Both WeekData objects carry seven date fields: one holds the day labels and the other holds
     * each day's total as text.
     */
    private void updateChart(EarningResponse response) {
        WeekData weekData = response.getDayOfTripTotal();
        WeekData labelData = response.getDayOfWeekDate();

        dateLabels.clear();
        dateLabels.add(labelData.getDate1());
        dateLabels.add(labelData.getDate2());
        dateLabels.add(labelData.getDate3());
        dateLabels.add(labelData.getDate4());
        dateLabels.add(labelData.getDate5());
        dateLabels.add(labelData.getDate6());
        dateLabels.add(labelData.getDate7());

        // Value i becomes the entry at x = i, so bar i lines up with dateLabels.get(i).
        String[] values = {
                weekData.getDate1(), weekData.getDate2(), weekData.getDate3(),
                weekData.getDate4(), weekData.getDate5(), weekData.getDate6(), weekData.getDate7()
        };

        ArrayList<BarEntry> entries = new ArrayList<>();
        boolean hasNegative = false;
        for (int i = 0; i < 7; i++) {
            // Each total must parse as a float; a malformed string throws NumberFormatException
            // and stops the update.
            float value = Float.parseFloat(values[i]);
            // A single negative total is enough to drop the zero floor; for example, totals 5, 0,
            // -2 set hasNegative to true.
            if (!hasNegative && value < 0) hasNegative = true;
            entries.add(new BarEntry(i, value));
        }

        // Axis bounds are set before the data so the redraw below uses them.
        updateAxes(hasNegative);

        // After the first load the existing data set is reused: its values are replaced, and both
        // the data and the chart recompute their ranges.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            BarDataSet dataSet = (BarDataSet) chart.getData().getDataSetByIndex(0);
            dataSet.setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            // Runs on the first load only and builds the data set that later loads update in
            // place.
            BarDataSet dataSet = new BarDataSet(entries, "");
            dataSet.setValueFormatter(new TwoDecimalFormatter());
            dataSet.setDrawIcons(false);
            // A highlight alpha of 0 keeps a tapped bar from being visibly marked while the
            // selection listener still fires.
            dataSet.setHighLightAlpha(0);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(dataSet);

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // A bar width of 0.9 on a spacing of one x unit leaves a small gap between bars.
            data.setBarWidth(0.9f);

            chart.setData(data);
        }

        chart.invalidate();
        // On each update the bars grow upward over 2000 ms.
        chart.animateY(2000);
    }

    /**
     * With no negative total, both axes start at zero. Otherwise their minimum returns to
     * automatic so negative bars fit below zero.
     */
    private void updateAxes(boolean hasNegatives) {
        if (hasNegatives) {
            chart.getAxisRight().resetAxisMinimum();
            chart.getAxisLeft().resetAxisMinimum();
        } else {
            chart.getAxisRight().setAxisMinimum(0f);
            chart.getAxisLeft().setAxisMinimum(0f);
        }
    }

}
