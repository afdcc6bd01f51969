/*
 * Adds a card in three steps: a server call opens a setup intent, Stripe confirms the typed card
 * against that intent's client secret, and a second server call stores the resulting payment
 * method. Control leaves the activity at confirmSetupIntent and comes back through
 * onActivityResult, where onSetupResult decides whether saveCard runs. One progress dialog is
 * shown before the first call and stays up through Stripe's step; the failure, decline and error
 * branches hide it. The stripe field gates the whole flow: onClick refuses to start without it and
 * onActivityResult ignores results without it.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.driver.components.ErrorDialog;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.models.responsemodels.CardsResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jigo.driver.R;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ApiClient;
import app.data.ProviderApi;
import app.util.AppLogger;
import app.util.DialogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a card for the Stripe gateway (10): the server opens a setup intent, Stripe turns the card
 * into a payment method under it, and the server saves that payment method. RESULT_OK tells
 * PaymentActivity to reload its cards.
 */
public class AddCardActivity extends BaseActivity {
    /**
     * The four inputs are read at three points: on click to check they are filled, after the setup
     * intent arrives to build Stripe's card, and in saveCard for the last four digits, so edits
     * made while the progress is up would be used.
     */
    private MyFontEdittextView cardNumberInput, expiryMonthInput, expiryYearInput, cvcInput;
    /**
     * Stays null when no publishable key is stored; onClick then shows the Stripe error dialog
     * instead of starting the flow.
     */
    private Stripe stripe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_add_card));
        cardNumberInput = findViewById(R.id.etCardNumber);
        expiryMonthInput = findViewById(R.id.etExpiryMonth);
        expiryYearInput = findViewById(R.id.etExpiryYear);
        cvcInput = findViewById(R.id.etCvc);
        // The activity itself is the click listener, and onClick filters by view id.
        findViewById(R.id.btnSaveCard).setOnClickListener(this);
        // As in PaymentActivity, Stripe stays null without a stored publishable key.
        if (!TextUtils.isEmpty(sessionStore.getStripePublishableKey())) {
            stripe = new Stripe(this, sessionStore.getStripePublishableKey());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, so this screen receives provider events and connectivity
        // changes again after coming back to the front.
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnSaveCard) {
            return;
        }
        // The Stripe check comes first, so a missing key shows its error even when the card fields
        // are empty.
        if (stripe == null) {
            new ErrorDialog(this, getString(R.string.msg_error_stripe)) {
                @Override
                public void onOk() {
                    dismiss();
                }
            }.show();
        } else if (TextUtils.isEmpty(cardNumberInput.getText().toString())
                || TextUtils.isEmpty(expiryMonthInput.getText().toString())
                || TextUtils.isEmpty(expiryYearInput.getText().toString())
                || TextUtils.isEmpty(cvcInput.getText().toString())) {
            // A field holding only spaces counts as filled, since the text is not trimmed before
            // the emptiness check.
            DialogUtils.showToast(getString(R.string.msg_enter_card_details), this);
        } else {
            getAddCardIntent();
        }
    }

    private void getAddCardIntent() {
        // The progress is not cancellable; it is hidden by a later step of the chain.
        DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_add_card), false, null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", sessionStore.getProviderId());
        map.put("token", sessionStore.getSessionToken());
        // saveCard sends the same type 11 and payment_gateway_type 10, so both requests describe
        // the same kind of card.
        map.put("type", 11);
        map.put("payment_gateway_type", 10);
        ApiClient.getClient().create(ProviderApi.class).getStripeAddCardIntent(map).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                // Only a response that apiManager accepts goes on; the body's isSuccess then
                // chooses between confirming with Stripe and showing the server's error code.
                if (apiManager.isSuccessful(response)) {
                    if (response.body().isSuccess()) {
                        // The progress stays up until Stripe's answer comes back to onActivityResult.
                        PaymentMethodCreateParams.Card card = new PaymentMethodCreateParams.Card.Builder()
                                .setNumber(cardNumberInput.getText().toString())
                                .setExpiryMonth(Integer.valueOf(expiryMonthInput.getText().toString()))
                                .setExpiryYear(Integer.valueOf(expiryYearInput.getText().toString()))
                                .setCvc(cvcInput.getText().toString()).build();
                        // The client secret from the server ties the new payment method to this
                        // setup intent; Stripe's answer arrives later in onActivityResult, not
                        // here.
                        stripe.confirmSetupIntent(AddCardActivity.this, ConfirmSetupIntentParams.create(
                                PaymentMethodCreateParams.create(card), response.body().getClientSecret()));
                    } else {
                        // The progress is hidden before the error is shown, because the flow stops
                        // here.
                        DialogUtils.hideProgress();
                        DialogUtils.showErrorCode(response.body().getErrorCode(), AddCardActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                // A network failure only hides the progress and logs; the user sees no message.
                DialogUtils.hideProgress();
                AppLogger.logError(logTag, t);
            }
        });
    }

    /**
     * Saves the payment method Stripe made; only the card's last four digits reach the server.
     */
    private void saveCard(String paymentMethodId) {
        JSONObject jsonObject = new JSONObject();
        try {
            String number = cardNumberInput.getText().toString();
            jsonObject.put("user_id", sessionStore.getProviderId());
            jsonObject.put("token", sessionStore.getSessionToken());
            jsonObject.put("type", 11);
            jsonObject.put("payment_gateway_type", 10);
            jsonObject.put("payment_method", paymentMethodId);
            // Keeps at most the last four characters: "4242424242424242" has length 16, so
            // substring(12) gives "4242"; a two-character "12" gives max(0, -2) = 0, so the whole
            // "12" is sent.
            jsonObject.put("last_four", number.substring(Math.max(0, number.length() - 4)));
            // Unlike the setup-intent request, which sends a map, this one sends the fields as a
            // JSON body.
            ApiClient.getClient().create(ProviderApi.class).addCard(ApiClient.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (apiManager.isSuccessful(response)) {
                                DialogUtils.hideProgress();
                                if (response.body().isSuccess()) {
                                    DialogUtils.showToast(response.body().getMessage(), AddCardActivity.this);
                                    // RESULT_OK is set before finish so the calling screen
                                    // receives it and reloads its cards.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    DialogUtils.showErrorCode(response.body().getErrorCode(), AddCardActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            DialogUtils.hideProgress();
                            AppLogger.logError(logTag, t);
                        }
                    });
        } catch (JSONException e) {
            // A JSON error is only logged; no request is sent.
            AppLogger.logError(logTag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onSetupResult itself checks whether the request code belongs to Stripe, so other results
        // passing through here need no filtering.
        if (stripe != null) {
            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult result) {
                    // Any status other than Succeeded is reported as a declined card and the card
                    // is not saved.
                    if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        saveCard(result.getIntent().getPaymentMethodId());
                    } else {
                        DialogUtils.hideProgress();
                        DialogUtils.showToast(getString(R.string.msg_card_declined), AddCardActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // Stripe's exception message is shown as the toast text.
                    DialogUtils.hideProgress();
                    DialogUtils.showToast(e.getMessage(), AddCardActivity.this);
                }
            });
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onOnline() {
        // Going online or offline hands over to BaseActivity's drawer routines.
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        // GPS turned on dismisses the GPS dialog and turned off shows it; internet changes below
        // work the same way.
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
}
