/*
 * Lets the provider enter a referral code, or skip that step, and reports the choice to the
 * server. onCreate binds the views and hides the invalid-code panel. onClick turns the Skip button
 * into flag 1, and a validated Submit into flag 0, then calls applyReferral to post the provider
 * id, session token, code and flag. An accepted reply stores referral status 1 and moves to home.
 * A rejected one shows the invalid panel and keeps the screen open. onResume registers this
 * activity for the provider-event and connectivity callbacks that drive the internet, GPS and
 * drawer methods below.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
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

public class RefferralApplyActivity extends BaseActivity {
    private MyFontEdittextView etReferralCode;
    private MyFontButton btnSubmit, btnSkip;
    private LinearLayout llInvalidReferral;


    /**
     * Sends the referral request; when skipping (isSkip == 1) the stored referral code is sent
     * instead of the entered one.
     */
    private void applyReferral(final int isSkip) {
        // The progress dialog opened here is dismissed in the two branches of onResponse that
        // get past handleResponse, by handleResponse itself, and in onFailure.
        DialogUtils.showProgress(this, "", false, null);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            // With isSkip 1 the text box is ignored, so skipping works even when it is empty; with
            // 0 the entered text is sent as typed, already checked as non-empty by
            // validateReferralCode.
            jsonObject.put("referral_code", isSkip == 1 ? sessionStore.getReferralCode() : etReferralCode.getText().toString());
            // Sent as the number 0 or 1, exactly as chosen in onClick.
            jsonObject.put("is_skip", isSkip);
            ApiClient.getClient().create(ProviderApi.class).applyReferralCode(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    AppLogger.logError(RefferralApplyActivity.class.getSimpleName(),t);
                    DialogUtils.showRequestFailure(RefferralApplyActivity.this);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (apiManager.isSuccessful(response)) {
                        if (response.body().isSuccess()) {
                            // Status 1 is written to the session before navigating away; a
                            // rejected code leaves the stored status untouched.
                            sessionStore.setReferralStatus(1);
                            DialogUtils.hideProgress();
                            DialogUtils.showToast(response.body().getMessage(), RefferralApplyActivity.this);
                            navigateToHome();
                        } else {
                            DialogUtils.hideProgress();
                            // A rejection is signalled only by the inline panel, so the provider
                            // stays here and can edit and resubmit, or skip.
                            setInvalidReferralVisible(true);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            AppLogger.logError(RefferralApplyActivity.class.getSimpleName(), e);
        }

    }

    private void setInvalidReferralVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        llInvalidReferral.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNavigationClick() {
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


    protected boolean validateReferralCode() {
        // Checks only for an empty string, with no trimming, so a code made only of spaces passes
        // and is sent. On empty input it focuses the field and shows the error text on it.
        if (TextUtils.isEmpty(etReferralCode.getText().toString())) {
            etReferralCode.requestFocus();
            etReferralCode.setError(getString(R.string.error_referral));
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // The default finish is replaced by the base class's exit dialog, so back never simply
        // closes this screen.
        showExitDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Skip always gives 1. Submit gives 0 only when validation passes; otherwise it returns
        // without a request, as does any other view id.
        int isSkip;
        switch (v.getId()) {
            case R.id.btnReferralSkip:
                isSkip = 1;
                break;
            case R.id.btnReferralSubmit:
                if (validateReferralCode()) {
                    isSkip = 0;
                } else {
                    return;
                }
                break;
            default:
                return;
        }
        applyReferral(isSkip);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reffral_apply);
        llInvalidReferral = (LinearLayout) findViewById(R.id.llInvalidReferral);
        etReferralCode = (MyFontEdittextView) findViewById(R.id.etReferralCode);
        btnSkip = (MyFontButton) findViewById(R.id.btnReferralSkip);
        btnSubmit = (MyFontButton) findViewById(R.id.btnReferralSubmit);
        btnSkip.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // The panel starts hidden and is shown again only after a rejected submit.
        setInvalidReferralVisible(false);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Done in onResume, so the listeners point at this activity each time it returns to the
        // foreground.
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onInternetStatusChanged(boolean isOnline) {
        if (isOnline) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
