/*
 * Shows the provider's own referral code and total referral credit, and lets them share the code.
 * onCreate sets the code from the session store and then calls loadReferralCredit, which posts the
 * token and provider id. A successful reply writes the credit, followed by CurrentTrip's wallet
 * currency code, into the credit label. shareReferralCode builds a plain-text send intent and
 * opens it through a chooser. The callbacks registered in onResume show or dismiss the GPS and
 * internet dialogs and open the drawer in its online or offline state.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppLogger;
import app.util.DialogUtils;
import app.data.ApiClient;
import app.data.ProviderApi;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowReferralActivity extends BaseActivity {
    private MyFontButton btnShare;
    private MyFontTextView tvReferralCode;

    private void loadReferralCredit() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", sessionStore.getSessionToken());
            jsonObject.put("provider_id", sessionStore.getProviderId());
            // No progress dialog is shown here. The credit label keeps its layout text until a
            // reply arrives, and a failed request is only logged.
            ApiClient.getClient().create(ProviderApi.class).getReferralCredit(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(ShowReferralActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            ((TextView) findViewById(R.id.tvUserReferralCradit))
                                    .setText(String.format("%s %s", response.body().getTotalReferralCredit(),
                                            CurrentTrip.getInstance().getWalletCurrencyCode()));
                        } else {
                            // When the server reports failure, its error code is shown through
                            // DialogUtils, and the label is left unchanged.
                            DialogUtils.showErrorCode(response.body().getErrorCode(), ShowReferralActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // If the JSON cannot be built, no request is made and only the log records it.
            AppLogger.logError(logTag, e);
        }


    }

    private void shareReferralCode() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text joins the app name, the message and the stored code, with single spaces
        // between them.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)
                + " " + getResources().getString(R.string.msg_my_referral_code_is)
                + " " + sessionStore.getReferralCode());
        sendIntent.setType("text/plain");
        // Wrapping in createChooser shows the app picker with this title every time, instead of
        // reusing a default target.
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.text_referral_share_with_)));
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
    public void onGpsStatusChanged(boolean isGpsOn) {
        if (isGpsOn) {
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
        // Slides this screen out to the right when it closes, matching the settings screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_referral);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        tvReferralCode = (MyFontTextView) findViewById(R.id.tvUserReferralCode);
        btnShare = (MyFontButton) findViewById(R.id.btnShareReferralCode);
        btnShare.setOnClickListener(this);
        // The code shown here comes from the session store, not from the credit request.
        tvReferralCode.setText(sessionStore.getReferralCode());
        loadReferralCredit();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }


    /**
     * Shows or dismisses the internet dialog when the connection state changes.
     *
     * @param isOnline whether an internet connection is available.
     */
    @Override
    public void onInternetStatusChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
