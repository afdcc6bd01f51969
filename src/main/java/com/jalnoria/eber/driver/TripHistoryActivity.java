/*
 * Shows the driver's past trips in a paged list grouped under date headers, with an optional
 * from/to date filter. loadTrips posts provider id, session token, optional dates and a page
 * number, then appends each returned page to trips and regroups the whole list into groupedTrips
 * and headerPositions, which the adapter reads. Two date pickers set fromDate and toDate through
 * listeners that share one Calendar, and the search button starts a fresh filtered load. A scroll
 * listener asks for the next page whenever the last row is fully visible and no request is
 * running, and the toolbar refresh icon clears the filter and reloads from page one.
 */
package com.jalnoria.eber.driver;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.models.datamodels.TripHistory;
import com.jalnoria.eber.driver.models.responsemodels.TripHistoryResponse;
import com.jigo.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.adapters.TripHistoryAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends BaseActivity {
    private RecyclerView historyRecyclerView;
    private TripHistoryAdapter tripHistoryAdapter;
    private MyTitleFontTextView noItemText;
    private ImageView searchButton;
    private TextView fromDateText, toDateText;
    private LinearLayout fromDateLayout, toDateLayout;
    public ImageFileHelper contextHelper;
    private Calendar calendar;
    private boolean fromDateSelected, toDateSelected;
    private int month, year, dayOfMonth;
    private Date fromDate, toDate;
    private long fromDateMillis;
    private int page;
    private boolean isLoading;
    /**
     * Every trip received so far across all loaded pages; groupTripsByDate rebuilds the displayed
     * rows from this whole list after each page arrives.
     */
    private ArrayList<TripHistory> trips;
    /**
     * These same instances are handed to the adapter, so they are cleared and refilled in place
     * rather than replaced.
     */
    private ArrayList<TripHistory> groupedTrips;
    private TreeSet<Integer> headerPositions;
    private ArrayList<Date> uniqueDates;
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;

    // Builds the list shown by the adapter: one header row per date, followed by that date's trips.
    private void groupTripsByDate(ArrayList<TripHistory> tripList) {
        groupedTrips.clear();
        uniqueDates.clear();
        headerPositions.clear();
        try {
            Calendar uniqueDateCalendar = Calendar.getInstance();
            Set<Date> uniqueDate = new HashSet<>();
            for (int i = 0; i < tripList.size(); i++) {
                // HashSet.add returns true only for a day not seen before, so uniqueDates keeps
                // distinct days in first-seen order, e.g. trips on days A, B, A give [A, B].
                if (uniqueDate.add(dayOf(tripList.get(i)))) {
                    uniqueDates.add(dayOf(tripList.get(i)));
                }
            }
            for (int i = 0; i < uniqueDates.size(); i++) {
                uniqueDateCalendar.setTime(uniqueDates.get(i));
                // A header row is a TripHistory with only its create time set, so it carries a
                // time string in the same server format as real trips.
                TripHistory uniqueHistory = new TripHistory();
                uniqueHistory.setUserCreateTime(apiManager.serverDateFormat.format(uniqueDates.get(i)));
                groupedTrips.add(uniqueHistory);
                // Records the header's index; for trips on days A, B, A the rows become [header A,
                // trip 0, trip 2, header B, trip 1] and headerPositions becomes {0, 3}.
                headerPositions.add(groupedTrips.size() - 1);
                for (int j = 0; j < tripList.size(); j++) {
                    Calendar tripCalendar = Calendar.getInstance();
                    tripCalendar.setTime(dayOf(tripList.get(j)));
                    if (uniqueDateCalendar.getTime().compareTo(tripCalendar.getTime()) == 0) {
                        groupedTrips.add(tripList.get(j));
                    }
                }
            }
        } catch (ParseException ex) {
            // A parse failure stops grouping at that trip, and the three lists keep whatever was
            // added before it.
            AppLogger.logError(TripHistoryActivity.class.getSimpleName(), ex);
        }
    }

    /** Midnight of the local day of a trip's (UTC) server time. */
    private Date dayOf(TripHistory trip) throws ParseException {
        // Formatting with dateFormat and parsing back drops the fields that pattern lacks, so two
        // trips on the same day give equal Dates, which both the HashSet and the compareTo match
        // in groupTripsByDate rely on.
        return apiManager.dateFormat.parse(apiManager.dateFormat.format(apiManager.serverDateFormat.parse(trip.getUserCreateTime())));
    }

    private void loadTrips(final String startDate, final String endDate, final boolean isClear) {
        // A clearing load restarts at page 1 with no accumulated trips, while a scroll load keeps
        // both and appends the next page.
        if (isClear) {
            page = 1;
            trips.clear();
        }
        JSONObject jsonObject = new JSONObject();
        DialogUtils.showProgress(TripHistoryActivity.this, getResources().getString(R.string.msg_waiting_for_history), false, null);
        // Read by the scroll listener so that a second request is not sent while this one runs;
        // both callbacks reset it.
        isLoading = true;
        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            // The string arguments only decide whether a date is sent: an empty one is sent as
            // empty, and any other value is replaced by the fromDate or toDate field formatted as
            // yyyy-MM-dd.
            String fromDate = startDate.isEmpty() ? startDate : apiManager.getDateFormat("yyyy-MM-dd").format(TripHistoryActivity.this.fromDate);
            String toDate = endDate.isEmpty() ? endDate : apiManager.getDateFormat("yyyy-MM-dd").format(TripHistoryActivity.this.toDate);
            jsonObject.put("start_date", fromDate);
            jsonObject.put("end_date", toDate);
            jsonObject.put("page", page);
            ApiClient.getClient().create(ProviderApi.class).getTripHistory(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    isLoading = false;
                    if (apiManager.isSuccessful(response)) {
                        boolean isThereTrip = false;
                        if (response.body().isSuccess()) {
                            if (response.body().getTrips() != null && !response.body().getTrips().isEmpty()) {
                                // The page advances only when trips came back, so a later scroll
                                // after an empty page asks for the same page again.
                                page++;
                                trips.addAll(response.body().getTrips());
                            }
                            // Regroups all accumulated trips, not just the new page, because a new
                            // page can add trips to a date already shown.
                            groupTripsByDate(trips);
                            // The adapter is created on the first successful response and only
                            // notified afterwards, since it keeps references to groupedTrips and
                            // headerPositions.
                            if (tripHistoryAdapter == null) {
                                tripHistoryAdapter = new TripHistoryAdapter(TripHistoryActivity.this, groupedTrips, headerPositions);
                                historyRecyclerView.setAdapter(tripHistoryAdapter);
                            } else {
                                tripHistoryAdapter.notifyDataSetChanged();
                            }
                            // If the body reports no success, isThereTrip stays false and the
                            // empty message is shown.
                            isThereTrip = groupedTrips.size() > 0;
                        }
                        setEmptyState(isThereTrip);
                        DialogUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    isLoading = false;
                    AppLogger.logError(TripHistoryActivity.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(TripHistoryActivity.this);
                }
            });
        } catch (JSONException ex) {
            AppLogger.logError(logTag, ex);
        }
    }

    private void showFromDatePicker() {
        // The dialog opens on the day stored in onCreate, which is today.
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, fromDateListener, year, month, dayOfMonth);
        if (toDateSelected) {
            // The from date cannot be later than the picked to date.
            fromDatePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
        } else {
            fromDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        fromDatePickerDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, toDateListener, year, month, dayOfMonth);
        if (fromDateSelected) {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            // fromDateMillis is midnight of the chosen from day, so that whole day stays
            // selectable.
            toDatePickerDialog.getDatePicker().setMinDate(fromDateMillis);
        } else {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        toDatePickerDialog.show();
    }

    private void setEmptyState(boolean isThereData) {
        if (isThereData) {
            noItemText.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlFromDate:
                showFromDatePicker();
                break;
            case R.id.rlToDate:
                // The label still holding its placeholder text means no from date has been picked,
                // so the to picker is not opened.
                if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from))) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_from_date), TripHistoryActivity.this);
                } else {
                    showToDatePicker();
                }
                break;
            case R.id.ivSearchHistory:
                if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from)) && TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_valid_date), TripHistoryActivity.this);
                } else if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from))) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_from_date), TripHistoryActivity.this);
                } else if (TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                    DialogUtils.showToast(getResources().getString(R.string.msg_plz_select_to_date), TripHistoryActivity.this);
                } else {
                    // Both labels hold formatted dates here, so they are non-empty and loadTrips
                    // sends the fromDate and toDate fields.
                    loadTrips(fromDateText.getText().toString(), toDateText.getText().toString(), true);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_history));
        // The refresh icon puts both placeholder labels back and reloads unfiltered trips from
        // page one.
        setToolbarIcon(new BitmapDrawable(getResources(), DialogUtils.loadBitmap(TripHistoryActivity.this, R.drawable.refresh)), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDateText.setText(getResources().getString(R.string.text_from));
                toDateText.setText(getResources().getString(R.string.text_to));
                // fromDateSelected stays true after this reset. The to picker therefore keeps
                // applying its minimum from fromDateMillis, which is now 0, while the from picker
                // is bounded by the current time again.
                calendar.setTimeInMillis(System.currentTimeMillis());
                fromDateMillis = 0;
                toDateSelected = false;
                loadTrips("", "", true);
            }
        });
        contextHelper = new ImageFileHelper(this);
        noItemText = (MyTitleFontTextView) findViewById(R.id.tvNoItemHistory);
        fromDateLayout = (LinearLayout) findViewById(R.id.rlFromDate);
        toDateLayout = (LinearLayout) findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        fromDateText = (TextView) findViewById(R.id.tvFromDate);
        toDateText = (TextView) findViewById(R.id.tvToDate);
        historyRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
        // A LinearLayoutManager is required, since the scroll listener casts the layout manager to
        // that type.
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(TripHistoryActivity.this));
        trips = new ArrayList<>();
        groupedTrips = new ArrayList<>();
        headerPositions = new TreeSet<>();
        uniqueDates = new ArrayList<>();
        // The day, month and year read here are the only initial values the date pickers use.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // clear() zeroes the time fields, so the chosen day's midnight in the local zone
                // is stored rather than the current time of day.
                calendar.clear();
                calendar.set(year, month, day);
                fromDateText.setText(apiManager.dateFormat.format(calendar.getTime()));
                // Calendar.getTime returns a new Date, so reuse of the shared calendar by the
                // other listener or by the refresh icon does not change fromDate.
                fromDate = calendar.getTime();
                fromDateMillis = calendar.getTimeInMillis();
                fromDateSelected = true;
            }
        };
        toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.clear();
                calendar.set(year, month, day);
                toDateText.setText(apiManager.dateFormat.format(calendar.getTime()));
                toDate = calendar.getTime();
                // Once set, the from picker's maximum becomes this date instead of the current
                // time.
                toDateSelected = true;
            }
        };
        // The first load is unfiltered and runs before the scroll listener is added.
        loadTrips("", "", true);
        // Loads the next page once the last item is fully visible.
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isLoading) return;
                // Runs while the last row is fully visible; a page still loading is not asked for twice.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    // Paging keeps the filter only while both labels hold dates; if either is
                    // still a placeholder, the next page is requested unfiltered.
                    if (!TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from)) && !TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                        loadTrips(fromDateText.getText().toString(), toDateText.getText().toString(), false);
                    } else {
                        loadTrips("", "", false);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity again on each resume for provider events and connectivity
        // changes, which arrive through the callbacks below.
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        // The internet dialog is shown while offline and dismissed once a connection returns.
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
