package app.earning.week;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import java.text.NumberFormat;

import app.adapters.InvoiceAdapter;
import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The invoice of the trip just ended (getproviderinvoice). Submit confirms it
 * (provider_submit_invoice) and opens the rating screen.
 */
public class InvoiceFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_invoice, container, false);
        rootView.findViewById(R.id.btnInvoiceSubmit).setOnClickListener(this);
        ((RecyclerView) rootView.findViewById(R.id.rcvInvoice)).setLayoutManager(new LinearLayoutManager(activity));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_invoice));
        loadInvoice();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnInvoiceSubmit) {
            submitInvoice();
        }
    }

    private JSONObject tripParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        parameters.put("provider_id", activity.sessionStore.getProviderId());
        parameters.put("token", activity.sessionStore.getSessionToken());
        parameters.put("trip_id", activity.sessionStore.getTripId());
        return parameters;
    }

    private void loadInvoice() {
        DialogUtils.showProgress(activity, activity.getResources().getString(R.string.msg_waiting_for_invoice), false, null);
        try {
            ApiClient.getClient().create(ProviderApi.class).getInvoice(ApiClient.toJsonBody(tripParameters()))
                    .enqueue(new Callback<InvoiceResponse>() {
                        @Override
                        public void onResponse(Call<InvoiceResponse> call, Response<InvoiceResponse> response) {
                            if (activity.apiManager.isSuccessful(response) && isAdded()) {
                                DialogUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    showInvoice(response.body());
                                } else {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<InvoiceResponse> call, Throwable t) {
                            DialogUtils.hideProgress();
                            AppLogger.logError(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }

    /** Fills the invoice and keeps the trip's time, distance and unit for the rating screen. */
    private void showInvoice(InvoiceResponse invoice) {
        Trip trip = invoice.getTrip();
        NumberFormat numberFormat = activity.appHelper.getCurrencyFormat(activity.sessionStore.getCurrencyCode());
        CurrentTrip.getInstance().setTotalTime(trip.getTotalTime());
        CurrentTrip.getInstance().setTotalDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        boolean isCash = trip.getPaymentMode() == 1;
        ((ImageView) rootView.findViewById(R.id.ivPaymentImage)).setImageDrawable(
                AppCompatResources.getDrawable(activity, isCash ? R.drawable.cash : R.drawable.card));
        ((TextView) rootView.findViewById(R.id.tvPaymentWith)).setText(
                isCash ? R.string.text_payment_with_cash : R.string.text_payment_with_card);
        ((TextView) rootView.findViewById(R.id.tvInvoiceNumber)).setText(trip.getInvoiceNumber());
        ((TextView) rootView.findViewById(R.id.tvInvoiceDistance)).setText(
                activity.apiManager.decimalFormat.format(trip.getTotalDistance()) + " "
                        + DialogUtils.getUnitString(activity, trip.getUnit()));
        ((TextView) rootView.findViewById(R.id.tvInvoiceTripTime)).setText(
                activity.apiManager.decimalFormat.format(trip.getTotalTime()) + " "
                        + activity.getResources().getString(R.string.text_unit_mins));
        ((TextView) rootView.findViewById(R.id.tvInvoiceTotal)).setText(numberFormat.format(trip.getTotal()));
        if (invoice.getTripService() != null) {
            ((RecyclerView) rootView.findViewById(R.id.rcvInvoice)).setAdapter(new InvoiceAdapter(
                    activity.apiManager.buildInvoiceItems(activity, trip, invoice.getTripService(), numberFormat)));
        }
    }

    private void submitInvoice() {
        DialogUtils.showProgress(activity, activity.getResources().getString(R.string.msg_loading), false, null);
        try {
            ApiClient.getClient().create(ProviderApi.class).submitInvoice(ApiClient.toJsonBody(tripParameters()))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (activity.apiManager.isSuccessful(response)) {
                                DialogUtils.hideProgress();
                                if (!response.body().isSuccess()) {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), activity);
                                } else if (isAdded()) {
                                    activity.openFeedback();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            DialogUtils.hideProgress();
                            AppLogger.logError(tag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(tag, e);
        }
    }
}
