/*
 * Fetches the signed-in provider's wallet entries once, from onCreate, and shows them in a
 * RecyclerView. The request callback appends the reply's entries to the walletHistory list and
 * notifies the inner adapter, which reads that same list for its count and rows. The empty-list
 * note is set after each successful reply. The other overrides connect the screen to the base
 * activity's connectivity, GPS and back navigation.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.models.datamodels.WalletHistory;
import com.jalnoria.eber.driver.models.responsemodels.WalletHistoryResponse;
import com.jigo.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wallet's entries from get_wallet_history: date, what it was for, the amount and the balance
 * after it.
 */
public class WalletHistoryActivity extends BaseActivity {
    /**
     * The adapter keeps no list of its own and reads this one, so every change here must be
     * followed by a notify call.
     */
    private final ArrayList<WalletHistory> walletHistory = new ArrayList<>();
    private RecyclerView historyList;
    private TextView noItemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_wallet_history));
        noItemText = findViewById(R.id.tvNoItem);
        historyList = findViewById(R.id.rcvWalletHistory);
        // The adapter is attached before the request starts, so the list shows zero rows until a
        // reply fills it.
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(new WalletHistoryAdapter());
        getWalletHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redone on every resume so this screen is the listener whenever it is in front.
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    private void getWalletHistory() {
        // The progress dialog stays up until a successful reply or a failure hides it.
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 11);
            // The server identifies the provider from user_id and the session token.
            jsonObject.put("user_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            ApiClient.getClient().create(ProviderApi.class).getWalletHistory(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<WalletHistoryResponse>() {
                        @Override
                        public void onResponse(Call<WalletHistoryResponse> call, Response<WalletHistoryResponse> response) {
                            // Only inside this check is the progress hidden and the body read.
                            if (apiManager.isSuccessful(response)) {
                                DialogUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    // addAll appends to what is already there; getWalletHistory
                                    // runs only from onCreate, so the list starts empty. With
                                    // three entries returned, getItemCount then gives 3.
                                    walletHistory.addAll(response.body().getWalletHistory());
                                    historyList.getAdapter().notifyDataSetChanged();
                                } else {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), WalletHistoryActivity.this);
                                }
                                // This runs after both branches, so a refused request with no
                                // entries also shows the empty note.
                                noItemText.setVisibility(walletHistory.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<WalletHistoryResponse> call, Throwable t) {
                            DialogUtils.hideProgress();
                            // On a network failure the list and empty note are left as they are.
                            AppLogger.logError(logTag, t);
                        }
                    });
        } catch (JSONException e) {
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after finishing so the screen slides out to the right on exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        // Losing GPS or internet raises a dialog, and the dialog is dismissed when that state
        // returns.
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }

    private class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallet_history, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            WalletHistory entry = walletHistory.get(position);
            String currency = " " + entry.getWalletCurrencyCode();
            holder.description.setText(entry.getWalletDescription());
            // Only a positive amount gets a leading "+". Zero gets no sign, and a negative amount
            // shows whatever sign the formatter writes. For 25 with code INR the text is "+", the
            // formatted 25, then " INR".
            holder.amount.setText((entry.getAddedWallet() > 0 ? "+" : "")
                    + apiManager.decimalFormat.format(entry.getAddedWallet()) + currency);
            // The balance after the entry goes into the text_wallet_balance string, with the same
            // currency suffix.
            holder.total.setText(getString(R.string.text_wallet_balance,
                    apiManager.decimalFormat.format(entry.getTotalWalletAmount()) + currency));
            try {
                // createdAt is parsed with the server format and shown as a date label plus a
                // time. If it fails to parse, the raw string is shown instead.
                Date date = apiManager.serverDateFormat.parse(entry.getCreatedAt());
                holder.date.setText(apiManager.labelDateFormat.format(date) + " " + apiManager.timeFormat.format(date));
            } catch (ParseException e) {
                holder.date.setText(entry.getCreatedAt());
            }
        }

        @Override
        public int getItemCount() {
            return walletHistory.size();
        }

        /**
         * Finds the four text views once per row view, so binding only sets their text.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView date, description, amount, total;

            Holder(View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.tvWalletDate);
                description = itemView.findViewById(R.id.tvWalletDescription);
                amount = itemView.findViewById(R.id.tvWalletAmount);
                total = itemView.findViewById(R.id.tvWalletTotal);
            }
        }
    }
}
