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

import ew.b_2;
import ew.d_2;
import ew.t_2;

import app.adapters.TripHistoryAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ImageFileHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
    private ArrayList<TripHistory> trips;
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
            SimpleDateFormat databaseDateFormate = apiManager.displayDateFormat;
            Calendar uniqueDateCalendar = Calendar.getInstance();
            Set<Date> uniqueDate = new HashSet<>();
            for (int i = 0; i < tripList.size(); i++) {
                // The HashSet drops repeated days, while uniqueDates keeps them in the order they
                // first appear in tripList. That order becomes the order of the header rows.
                if (uniqueDate.add(databaseDateFormate.parse(tripList.get(i).getUserCreateTime()))) {
                    uniqueDates.add(databaseDateFormate.parse(tripList.get(i).getUserCreateTime()));
                }
            }
            for (int i = 0; i < uniqueDates.size(); i++) {
                uniqueDateCalendar.setTime(uniqueDates.get(i));
                TripHistory uniqueHistory = new TripHistory();
                // The header row is a bare TripHistory whose create time is written with
                // apiDateFormat, not the display format used for parsing.
                uniqueHistory.setUserCreateTime(apiManager.apiDateFormat.format(uniqueDates.get(i)));
                groupedTrips.add(uniqueHistory);
                // Records the index of the header row just added. For example, two trips on day A
                // and one on day B give groupedTrips [A, t1, t2, B, t3] and headerPositions {0,
                // 3}.
                headerPositions.add(groupedTrips.size() - 1);
                for (int j = 0; j < tripList.size(); j++) {
                    Calendar tripCalendar = Calendar.getInstance();
                    tripCalendar.setTime(databaseDateFormate.parse(tripList.get(j).getUserCreateTime()));
                    // Trips match a header when their parsed dates are equal. Each header rescans
                    // the whole list, so the cost grows as days times trips.
                    if (uniqueDateCalendar.getTime().compareTo(tripCalendar.getTime()) == 0) {
                        groupedTrips.add(tripList.get(j));
                    }
                }
            }
        } catch (ParseException ex) {
            AppLogger.logError(TripHistoryActivity.class.getSimpleName(), ex);
        }
    }

    private void loadTrips(final String startDate, final String endDate, final boolean isClear) {
        if (isClear) {
            // A fresh search restarts from page 1 and drops earlier results before the request is
            // sent.
            page = 1;
            trips.clear();
        }
        JSONObject jsonObject = new JSONObject();
        DialogUtils.showProgress(TripHistoryActivity.this, getResources().getString(R.string.msg_waiting_for_history), false, null);
        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getToken());
            // The string arguments only decide whether a date is sent. When one is non-empty, the
            // value sent is the stored fromDate or toDate field, formatted as yyyy-MM-dd, not the
            // displayed text that was passed in.
            String fromDate = startDate.isEmpty() ? startDate : apiManager.createDateFormat("yyyy-MM-dd").format(TripHistoryActivity.this.fromDate);
            String toDate = endDate.isEmpty() ? endDate : apiManager.createDateFormat("yyyy-MM-dd").format(TripHistoryActivity.this.toDate);
            jsonObject.put("start_date", fromDate);
            jsonObject.put("end_date", toDate);
            jsonObject.put("page", page);
            ApiClient.getClient().b(ProviderApi.class).getTripHistory(ApiClient.toJsonBody(jsonObject)).k(new d_2<TripHistoryResponse>() {
                @Override
                public void b(b_2<TripHistoryResponse> call, t_2<TripHistoryResponse> response) {
                    if (apiManager.isValidResponse(response)) {
                        boolean isThereTrip = false;
                        if (response.a().isSuccess()) {
                            if (response.a().getTrips() != null && !response.a().getTrips().isEmpty()) {
                                // The page only advances when a non-empty page arrives. A later
                                // scroll past the last page requests that same page again.
                                page++;
                                trips.addAll(response.a().getTrips());
                            }
                            // All accumulated trips are regrouped on every response, not just the
                            // new page.
                            groupTripsByDate(trips);
                            // The adapter holds references to groupedTrips and headerPositions.
                            // These lists must keep being cleared and refilled in place, never
                            // reassigned, for notifyDataSetChanged to show new data.
                            if (tripHistoryAdapter == null) {
                                tripHistoryAdapter = new TripHistoryAdapter(TripHistoryActivity.this, groupedTrips, headerPositions);
                                historyRecyclerView.setAdapter(tripHistoryAdapter);
                            } else {
                                tripHistoryAdapter.notifyDataSetChanged();
                            }
                            isThereTrip = groupedTrips.size() > 0;
                        }
                        setEmptyState(isThereTrip);
                        DialogUtils.hideProgress();
                    }
                }

                @Override
                public void a(b_2<TripHistoryResponse> call, Throwable t) {
                    AppLogger.logFailure(TripHistoryActivity.class.getSimpleName(), t);
                }
            });
        } catch (JSONException ex) {
            AppLogger.logError(TAG, ex);
        }
    }

    private void showFromDatePicker() {
        // Both pickers open on the date captured in onCreate, not on a previously picked date.
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this, fromDateListener, year, month, dayOfMonth);
        if (toDateSelected) {
            // The calendar is shared by both pickers, so this maximum is whichever date was picked
            // last, not necessarily the to date.
            fromDatePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        } else {
            fromDatePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        }
        fromDatePickerDialog.show();
    }

    private void showToDatePicker() {
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this, toDateListener, year, month, dayOfMonth);
        if (fromDateSelected) {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            // The to date cannot be earlier than the picked from date, and neither picker allows a
            // future date.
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
    public void refreshHistory() {
        openMainDrawerOffline();
    }

    @Override
    public void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onRetryPressed() {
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
                // An unpicked date is detected by its label still showing the placeholder text.
                if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from))) {
                    DialogUtils.showMessage(getResources().getString(R.string.msg_plz_select_from_date), TripHistoryActivity.this);
                } else {
                    showToDatePicker();
                }
                break;
            case R.id.ivSearchHistory:
                if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from)) && TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                    DialogUtils.showMessage(getResources().getString(R.string.msg_plz_select_valid_date), TripHistoryActivity.this);
                } else if (TextUtils.equals(fromDateText.getText().toString(), getResources().getString(R.string.text_from))) {
                    DialogUtils.showMessage(getResources().getString(R.string.msg_plz_select_from_date), TripHistoryActivity.this);
                } else if (TextUtils.equals(toDateText.getText().toString(), getResources().getString(R.string.text_to))) {
                    DialogUtils.showMessage(getResources().getString(R.string.msg_plz_select_to_date), TripHistoryActivity.this);
                } else {
                    // Passes the labels only so loadTrips can see they are non-empty. The dates
                    // actually sent come from the fromDate and toDate fields.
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
        setToolbarIcon(new BitmapDrawable(getResources(), DialogUtils.loadBitmap(TripHistoryActivity.this, R.drawable.refresh)), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDateText.setText(getResources().getString(R.string.text_from));
                toDateText.setText(getResources().getString(R.string.text_to));
                // fromDateSelected and toDateSelected stay true after this reset. The pickers
                // therefore keep applying bounds from calendar, which is now set to the current
                // time, and from fromDateMillis, which is now 0.
                calendar.setTimeInMillis(System.currentTimeMillis());
                fromDateMillis = 0;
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
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(TripHistoryActivity.this));
        trips = new ArrayList<>();
        groupedTrips = new ArrayList<>();
        headerPositions = new TreeSet<>();
        uniqueDates = new ArrayList<>();
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // clear() zeroes the time fields, so the stored date is midnight of the picked
                // day. The month here is zero-based, as Calendar expects.
                calendar.clear();
                calendar.set(year, month, day);
                fromDateText.setText(apiManager.displayDateFormat.format(calendar.getTime()));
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
                toDateText.setText(apiManager.displayDateFormat.format(calendar.getTime()));
                toDate = calendar.getTime();
                toDateSelected = true;
            }
        };
        // The first load is unfiltered and must run after the lists and calendar above are
        // created.
        loadTrips("", "", true);
        // Loads the next page once the last item is fully visible.
        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This check runs on every scroll event while the last row is fully visible. Each
                // such event starts another request.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                    // Paging keeps the date filter only when both dates are picked. Otherwise the
                    // next page is loaded unfiltered.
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
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void setInternetVisible(boolean isVisible) {
        if (isVisible) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
