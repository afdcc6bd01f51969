/*
 * Shows one day of a driver's earnings: per-day rows, an analytics grid, the trip list and a
 * currency total. onCreateView binds the views. onActivityCreated then gets the host
 * EarningActivity, creates the shared lists, sets the date fields to today, loads today's earnings
 * and sets the date label. Tapping the date label opens a picker that cannot go past the current
 * time. A picked date resets the shared calendar, updates the label and calls loadEarnings again.
 * loadEarnings posts the provider id, token and formatted date; on success it refills the three
 * lists in place, rebuilds all three recycler views and shows the total.
 */
package app.earning.week;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.EarningActivity;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.datamodels.Analytic;
import com.jalnoria.eber.driver.models.datamodels.EarningData;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.responsemodels.EarningResponse;
import com.jigo.driver.R;

import app.adapters.AnalyticsAdapter;
import app.adapters.EarningAdapter;
import app.adapters.TripsEarningAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.util.AppLogger;
import app.util.DialogUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningFragment extends Fragment implements
        View.OnClickListener {
    private EarningActivity earningActivity;
    /**
     * Each inner list is one group of rows produced by populateEarnings; the outer list is cleared
     * and refilled on every successful load, so adapters always see the latest day only.
     */
    private ArrayList<ArrayList<EarningData>> dailyEarnings;
    private ArrayList<Analytic> analytics;
    private RecyclerView analyticRecycler,orderRecycler,ordersRecycler;
    /**
     * Created at the end of onActivityCreated, after the first loadEarnings call; showDatePicker
     * can only run later, from a click, so it gets the listener.
     */
    private DatePickerDialog.OnDateSetListener dateListener;
    private Calendar calendar;
    /**
     * These three fields are set to today once in onActivityCreated and only seed the picker;
     * onDateSet's parameters shadow them, so the picker keeps opening on today.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private int year;
    private LinearLayout dataLayout;
    public MyFontTextView dateText;
    private MyAppTitleFontTextView totalText;

    private List<TripsEarning> trips;
    private void setupAnalyticList() {
        // Two-column vertical grid for the analytics items.
        analyticRecycler.setLayoutManager(new GridLayoutManager(earningActivity, 2,
                GridLayoutManager.VERTICAL, false));
        // This method runs after every successful response, so the count check keeps dividers from
        // being added again on each reload.
        if (analyticRecycler.getItemDecorationCount() == 0)
        analyticRecycler.addItemDecoration(new DividerItemDecoration(
                earningActivity, LinearLayoutManager.HORIZONTAL));
        // A new adapter is built over the same analytics list each time, so the grid shows the
        // freshly populated items.
        analyticRecycler.setAdapter(new AnalyticsAdapter(analytics));
        analyticRecycler.setNestedScrollingEnabled(false);
    }

    private void setupEarningList() {
        // Uses a linear layout with no divider, unlike the other two lists.
        orderRecycler.setLayoutManager(new LinearLayoutManager(earningActivity));
        orderRecycler.setAdapter(new EarningAdapter(dailyEarnings));
        orderRecycler.setNestedScrollingEnabled(false);
    }
    private void setupOrdersList(){
        ordersRecycler.setLayoutManager(new LinearLayoutManager(earningActivity));
        // Same guard as the analytics grid, so only one vertical divider decoration is ever added.
        if (ordersRecycler.getItemDecorationCount() == 0)
        ordersRecycler.addItemDecoration(new DividerItemDecoration(earningActivity
                , LinearLayoutManager.VERTICAL));
        ordersRecycler.setAdapter(new TripsEarningAdapter(earningActivity,trips));
        ordersRecycler.setNestedScrollingEnabled(false);
    }
    private void showDatePicker() {
        DatePickerDialog datePicker = new DatePickerDialog(earningActivity, dateListener,
                year, monthOfYear, dayOfMonth);
        // Setting the max date to now stops the user from picking a future day.
        datePicker.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePicker.show();
    }

    public void loadEarnings(Date date) {
        // The progress dialog is not cancellable; it is hidden in onResponse after the success or
        // error branch has run.
        DialogUtils.showProgress(earningActivity, "", false, null);
        JSONObject object = new JSONObject();

        try {
            // accumulate adds these keys to an empty object, so each one ends up as a single
            // value.
            object.accumulate("provider_id", earningActivity.sessionStore.getProviderId());
            object.accumulate("token", earningActivity.sessionStore.getSessionToken());
            // The date is sent as four-digit year, month and day joined by dashes, using the
            // apiManager's formatter.
            object.accumulate("date", earningActivity.apiManager.getDateFormat(
                    "yyyy-MM-dd").format(date));

            ProviderApi providerApi = ApiClient.getClient().create(ProviderApi.class);
            Call<EarningResponse> call = providerApi.getDailyEarning(ApiClient.toJsonBody(object));

            call.enqueue(new Callback<EarningResponse>() {
                @Override
                public void onResponse(Call<EarningResponse> call,
                                       Response<EarningResponse> response) {
                    // The body is only read when apiManager.isSuccessful accepts the response.
                    if (earningActivity.apiManager.isSuccessful(response)) {
                        EarningResponse earningResponse = response.body();

                        if (earningResponse.isSuccess()) {
                            // The lists are cleared before refilling; without this, switching
                            // dates would append one day's rows to the previous day's.
                            dailyEarnings.clear();

                            analytics.clear();
                            trips.clear();
                            trips.addAll(earningResponse.getTrips());
                            NumberFormat newFormat = earningActivity.appHelper.getCurrencyFormat(
                                    earningActivity.sessionStore.getCurrencyCode());
                            // populateEarnings fills dailyEarnings and analytics from the
                            // response; the false flag and the activity are passed on unchanged.
                            earningActivity.apiManager.populateEarnings(earningResponse,
                                    dailyEarnings, analytics, false, earningActivity);
                            // Adapters are rebuilt only after every list has been filled, so the
                            // first layout pass sees complete data.
                            setupEarningList();
                            setupAnalyticList();
                            setupOrdersList();
                            // The total comes from the provider-day earning block, formatted with
                            // the currency format for the session's currency code.
                            totalText.setText(newFormat.format(earningResponse.
                                    getProviderDayEarning().getTotalProviderServiceFees()));
                            dataLayout.setVisibility(View.VISIBLE);
                        } else {
                           DialogUtils.showErrorCode(earningResponse.getErrorCode(), earningActivity);
                            // Hiding the data layout on an error code keeps the previous day's
                            // figures from staying on screen under the new date.
                            dataLayout.setVisibility(View.GONE);
                        }
                        DialogUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<EarningResponse> call, Throwable t) {
                    // Errors are logged under the activity's simple name, not this fragment's.
                    AppLogger.logError(EarningActivity.class.getSimpleName(), t);
                    DialogUtils.showRequestFailure(earningActivity);
                }

            });
        } catch (JSONException e) {
            AppLogger.logError("DailyEarning", e);
        }
    }

   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an EarningActivity, otherwise this cast throws; every later call uses
        // its sessionStore, apiManager and appHelper.
        earningActivity = (EarningActivity) getActivity();
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        monthOfYear = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        dailyEarnings = new ArrayList<>();
        analytics = new ArrayList<>();

        // All three lists must exist before loadEarnings, because its callback clears them and
        // passes them to adapters.
        trips=new ArrayList<>();
        loadEarnings(new Date());
         // updateDateLabel needs dateText, which onCreateView has already bound by this point in
         // the lifecycle.
         updateDateLabel(new Date());
        dateText.setOnClickListener(this);
        dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // clear() drops the previous hour, minute and millisecond values, so the calendar
                // holds the start of the picked day; the month stays zero-based, as DatePicker
                // delivers it.
                calendar.clear();
                calendar.set(year, monthOfYear, dayOfMonth);
                updateDateLabel(calendar.getTime());
                loadEarnings(calendar.getTime());
            }
        };
    }
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the date label is registered with this listener, so other ids are ignored.
        if (viewId == R.id.tvTripDate) {
            showDatePicker();
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup  container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager adds
        // it.
        View view=inflater.inflate(R.layout.fragment_day_earning, container, false);
        dateText = (MyFontTextView) view.findViewById(R.id.tvTripDate);
        totalText = (MyAppTitleFontTextView) view.findViewById(R.id.tvTripTotal);
        orderRecycler = (RecyclerView) view.findViewById(R.id.rcvOrderEarning);
        analyticRecycler = (RecyclerView) view.findViewById(R.id.rcvProviderAnalytic);
        ordersRecycler=(RecyclerView) view.findViewById(R.id.rcvOrders);
        dataLayout = (LinearLayout) view.findViewById(R.id.llData);
        return view;
    }

   

    public void updateDateLabel(Date date) {
        // The day-of-month text from dayFormat is parsed to an int and passed to getOrdinalDay;
        // the result is joined directly to the month-year text, with no separator added here.
        String dayOfMonth = DialogUtils.getOrdinalDay(Integer
                .valueOf(earningActivity.apiManager.dayFormat.format(date)));
        dateText.setText(dayOfMonth
                + earningActivity.apiManager.monthYearFormat.format(date));
    }

}
