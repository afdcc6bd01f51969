/*
 * Runs a screen where the signed-in provider tops up a wallet balance and manages saved payment
 * cards, using Retrofit calls to the server and, for gateway 10, Stripe. onCreate binds the views,
 * builds the card list and gateway adapters, requests the cards, gateways and balance, and sets up
 * Stripe only when a publishable key is stored. Each card action (select, delete, add) and each
 * top-up sends the session's provider id and token, then updates the shared cards,
 * paymentGateways, selectedCard and selectedCardIndex fields from the async response. Flows that
 * leave this screen come back through onActivityResult under request codes 33 and 334, and
 * Stripe's result handling also runs there.
 */
package com.jalnoria.eber.driver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PaymentCardAdapter;
import app.adapters.PaymentGatewayAdapter;
import app.data.ApiClient;
import app.data.DateFormats;
import app.data.ProviderApi;
import app.earning.week.FeedbackFragment;
import app.util.AppLogger;
import app.util.DialogUtils;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.ErrorDialog;
import com.jalnoria.eber.driver.components.MyAppTitleFontTextView;
import com.jalnoria.eber.driver.components.MyFontButton;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.components.MyTitleFontTextView;
import com.jalnoria.eber.driver.components.RequiredParamDialog;
import com.jalnoria.eber.driver.models.datamodels.Card;
import com.jalnoria.eber.driver.models.datamodels.PaymentGateway;
import com.jalnoria.eber.driver.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.driver.models.responsemodels.CardsResponse;
import com.jalnoria.eber.driver.models.responsemodels.IsSuccessResponse;
import com.jigo.driver.R;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

  /**
   * Holds the amount typed for a top-up. onClick parses it with Double.parseDouble, so text that
   * is not a number ends in the NumberFormatException branch and shows the invalid-amount toast.
   */
  private MyFontEdittextView walletAmountEdit;
  private RecyclerView cardRecyclerView;
  private LinearLayoutManager layoutManager;
  private PaymentCardAdapter cardAdapter;
  private LinearLayout addButtonLayout;
  /**
   * The list that cardAdapter shows. getCreditCards refills it in place and deleteCard shrinks it
   * in place, so the adapter keeps seeing the same instance.
   */
  private ArrayList<Card> cards;
  /**
   * The card a top-up is charged against. Null means no card is chosen, and onClick then allows
   * only gateway 12 top-ups. selectCard sets it, and deleteCard clears it when that card is
   * removed.
   */
  private Card selectedCard;
  private Spinner gatewaySpinner;
  /**
   * Gateways from the last card fetch. onClick uses only the first entry to pick the top-up path,
   * and delete and default-card requests also send only that entry's id. The add-card button scans
   * the whole list.
   */
  private ArrayList<PaymentGateway> paymentGateways;
  private PaymentGatewayAdapter gatewayAdapter;
  private final boolean isPaymentPending = false;
  /**
   * The response of setDefaultCard reads this index to mark and select the default card, so it
   * must be set before setDefaultCard is called.
   */
  private int selectedCardIndex;
  private Stripe stripe;
  private MyAppTitleFontTextView creditCardTitle;
  private MyTitleFontTextView noItemText;
  private MyFontButton addCardButton;
  private MyFontButton walletHistoryButton;
  private MyFontTextView walletAmountText;
  /**
   * Its visibility is the screen's input mode. When visible, the submit text sends the amount and
   * back closes the input. When gone, the submit text opens the input.
   */
  private LinearLayout submitWalletLayout;
  private MyFontTextView submitWalletText;

  public PaymentActivity() {
    selectedCardIndex = 0;
  }

  /**
   * Swaps the card list and the empty-list message so that exactly one of them shows.
   */
  private void setCardListVisible(boolean isVisible) {
    if (isVisible) {
      noItemText.setVisibility(View.GONE);
      cardRecyclerView.setVisibility(View.VISIBLE);
    } else {
      noItemText.setVisibility(View.VISIBLE);
      cardRecyclerView.setVisibility(View.GONE);
    }
  }

  /**
   * Switches between entering an amount and showing the balance. Opening clears any earlier amount
   * and focuses the field. The submit text's label changes between submit and add to match what
   * the next tap will do.
   */
  private void setWalletInputVisible(boolean isVisible) {
    if (isVisible) {
      submitWalletLayout.setVisibility(View.VISIBLE);
      walletAmountEdit.getText().clear();
      walletAmountEdit.requestFocus();
      walletAmountText.setVisibility(View.GONE);
      submitWalletText.setText(R.string.text_submit);
    } else {
      submitWalletLayout.setVisibility(View.GONE);
      walletAmountText.setVisibility(View.VISIBLE);
      submitWalletText.setText(R.string.text_add);
    }
  }

  /**
   * Second step of a gateway 10 top-up. After Stripe reports that the payment intent succeeded, it
   * sends the intent id so the server credits the wallet, then shows the new balance and closes
   * the amount input.
   */
  private void addWalletFromPaymentIntent(String id) {
    DialogUtils.showProgress(this, "", false, null);
    JSONObject jsonObject = new JSONObject();
    try {

      jsonObject.put("type", 11);
      jsonObject.put("payment_intent_id", id);
      jsonObject.put("user_id", sessionStore.getProviderId());
      jsonObject.put("token", sessionStore.getSessionToken());
      Call<AddWalletResponse> responseCall =
          ApiClient.getClient().create(ProviderApi.class)
              .addWalletAmount(ApiClient.toJsonBody(jsonObject));
      responseCall.enqueue(new Callback<AddWalletResponse>() {
        @Override
        public void onResponse(Call<AddWalletResponse> call,
                               Response<AddWalletResponse> response) {
          if (apiManager.isSuccessful(response)) {
            // Progress is hidden before branching, so both the success and the error outcome leave
            // the dialog closed.
            boolean isSuccess = response.body().isSuccess();
            DialogUtils.hideProgress();
            if (isSuccess) {

              // The balance text is the wallet amount formatted with the shared decimal format, a
              // space, and the currency code from the same response.
              walletAmountText.setText(apiManager.decimalFormat.format(response.body()
                  .getWallet()) + " " + response.body().getWalletCurrencyCode());
              setWalletInputVisible(false);
              DialogUtils.showToast(response.body().getMessage(), PaymentActivity.this);
            } else {
              DialogUtils.showErrorCode(response.body()
                  .getErrorCode(), PaymentActivity.this);
            }
          }
        }

        @Override
        public void onFailure(Call<AddWalletResponse> call,
                              Throwable t) {
          AppLogger.logError(
              PaymentActivity.class.getSimpleName(), t
          );
          DialogUtils.hideProgress();
          // On a network failure the balance on screen stays as it was, and the user is told the
          // wallet was not updated.
          DialogUtils.showToast(getString(R.string.msg_wallet_not_updated), PaymentActivity.this);
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(logTag, e);
    }
  }

  /**
   * Starts a top-up for the given amount. The same request is used for every gateway type, and the
   * response branch is chosen by the paymentGatewayType argument, not by anything in the body.
   * Progress stays up until a branch hides it, so for type 10 it lasts through Stripe's
   * confirmation and into onActivityResult.
   */
  private void addWalletAmount(double amount, int paymentGatewayType) {
    DialogUtils.showProgress(this, "", false, null);
    JSONObject jsonObject = new JSONObject();
    try {

      jsonObject.put("type", 11);
      jsonObject.put("amount", amount);
      jsonObject.put("user_id", sessionStore.getProviderId());
      jsonObject.put("token", sessionStore.getSessionToken());
      jsonObject.put("payment_gateway_type", paymentGatewayType);

      Call<CardsResponse> responseCall =
          ApiClient.getClient().create(ProviderApi.class)
              .getStripePaymentIntent(ApiClient.toJsonBody(jsonObject));
      responseCall.enqueue(new Callback<CardsResponse>() {
        @Override
        public void onResponse(Call<CardsResponse> call,
                               Response<CardsResponse> response) {
          if (apiManager.isSuccessful(response)) {
            if (response.body().isSuccess()) {
              // Type 10 passes the returned payment method and client secret to Stripe, whose
              // outcome arrives in onActivityResult. Type 11 is finished by the server, which
              // returns the new balance directly. Type 12 opens a page built from the returned
              // HTML form and waits for request code 334.
              switch (paymentGatewayType) {
                case 10:
                  ConfirmPaymentIntentParams confirmParams =
                      ConfirmPaymentIntentParams.createWithPaymentMethodId(
                          response.body().getPaymentMethod(), response.body().getClientSecret());

                  stripe.confirmPayment(PaymentActivity.this, confirmParams);
                  break;
                case 11:
                  DialogUtils.hideProgress();
                  walletAmountText.setText(apiManager.decimalFormat.format(response.body()
                      .getWallet()) + " " + response.body().getWalletCurrencyCode());
                  setWalletInputVisible(false);
                  DialogUtils.showToast(response.body().getMessage(), PaymentActivity.this);
                  break;
                case 12:
                  // When the form is empty, progress is closed with no message and nothing is
                  // opened.
                  if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                    DialogUtils.hideProgress();
                    Intent htmlIntent = new Intent(PaymentActivity.this, PaystackPaymentActivity.class);
                    htmlIntent.putExtra("payu_html", response.body().getHtmlForm());
                    startActivityForResult(htmlIntent, 334);
                  } else {
                    DialogUtils.hideProgress();
                  }
                  break;

              }
            } else {
              DialogUtils.hideProgress();
              // When the server names a required parameter, RequiredParamDialog asks the user for
              // it and the answer goes on through submitAddCardParams. Otherwise a text error is
              // shown in preference to the numeric error code.
              if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                if (!TextUtils.isEmpty(response.body().getError())) {
                  DialogUtils.showToast(response.body().getError(), PaymentActivity.this);
                } else {
                  DialogUtils.showErrorCode(response.body()
                      .getErrorCode(), PaymentActivity.this);
                }
              } else {
                showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
              }

            }
          }
        }

        @Override
        public void onFailure(Call<CardsResponse> call,
                              Throwable t) {
          DialogUtils.hideProgress();
          AppLogger.logError(
              PaymentActivity.class.getSimpleName(), t
          );
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(logTag, e);
    }
  }

  /**
   * Deletes the card at cardIndex once confirmDeleteCard's dialog is accepted. The same index is
   * read again when the response arrives, so the cards list must keep its order in between. If the
   * deleted card was the default and others remain, the first card becomes the new default through
   * setDefaultCard.
   */
  private void deleteCard(final int cardIndex) {
    DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_delete_card), false, null);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 11);
      jsonObject.put("card_id", cards.get(cardIndex).getId());
      jsonObject.put("token", sessionStore.getSessionToken());
      jsonObject.put("user_id", sessionStore.getProviderId());
      // The gateway type is the first gateway from the last fetch, and it is left out when no
      // gateway was returned.
      if (!paymentGateways.isEmpty()) {
        jsonObject.put("payment_gateway_type", paymentGateways.get(0)
            .getId());
      }
      Call<IsSuccessResponse> responseCall =
          ApiClient.getClient().create(ProviderApi.class)
              .deleteCard(ApiClient.toJsonBody(jsonObject));
      responseCall.enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call,
                               Response<IsSuccessResponse> response) {
          if (apiManager.isSuccessful(response)) {
            if (response.body().isSuccess()) {
              // The default flag is read before remove because the card is no longer in the list
              // afterwards.
              boolean isDefaultCard = cards.get(cardIndex)
                  .getIsDefault() == 1;
              // A removed selection is dropped, so a top-up no longer goes on with the deleted card.
              if (cards.remove(cardIndex) == selectedCard) {
                selectedCard = null;
              }
              // notifyItemRemoved keeps the adapter in step with the in-place removal without
              // rebinding the whole list.
              cardAdapter.notifyItemRemoved(cardIndex);
              setCardListVisible(!cards.isEmpty());
              DialogUtils.hideProgress();
              if (isDefaultCard && !cards.isEmpty()) {
                // For example, deleting the default card at index 2 of 3 leaves two cards. Index 0
                // is stored and the server is asked to make that card the default, and
                // setDefaultCard's response then marks and selects it.
                selectedCardIndex = 0;
                setDefaultCard(cards.get(selectedCardIndex).getId());
              }
            } else {
              DialogUtils.hideProgress();
              // Error code 464 gets its own dialog, which offers emailing the admin, instead of
              // the generic error-code message.
              if (response.body().getErrorCode() == 464) {
                showPaymentPendingDialog();
              } else {
                DialogUtils.showErrorCode(response.body()
                    .getErrorCode(), PaymentActivity.this);
              }
            }
          }
        }

        @Override
        public void onFailure(Call<IsSuccessResponse> call,
                              Throwable t) {

          AppLogger.logError(
              PaymentActivity.class.getSimpleName(), t
          );
          DialogUtils.showRequestFailure(PaymentActivity.this);
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(logTag, e);
    }
  }

  /**
   * Loads cards, gateways and wallet balance in one request and rebuilds the screen from them. It
   * runs at start, after an add-card flow returns OK, and after a gateway 12 payment page returns
   * OK. Both lists are cleared and refilled in place because the two adapters hold these same list
   * objects.
   */
  private void getCreditCards() {
    DialogUtils.showProgress(this, getResources().getString(R.string.msg_waiting_for_getting_credit_cards), false, null);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 11);
      jsonObject.put("user_id", sessionStore.getProviderId());
      jsonObject.put("token", sessionStore.getSessionToken());
      Call<CardsResponse> responseCall =
          ApiClient.getClient().create(ProviderApi.class)
              .getCards(ApiClient.toJsonBody(jsonObject));
      responseCall.enqueue(new Callback<CardsResponse>() {
        @Override
        public void onResponse(Call<CardsResponse> call,
                               Response<CardsResponse> response) {
          if (apiManager.isSuccessful(response)) {
            CardsResponse c = response.body();
            if (c.isSuccess()) {
              cards.clear();
              cards.addAll(c.getCard());
              paymentGateways.clear();
              paymentGateways.addAll(c.getPaymentGateway());
              gatewayAdapter.notifyDataSetChanged();
              String wallet =
                  apiManager.decimalFormat.format(c.getWallet()) + " " + c.getWalletCurrencyCode();
              walletAmountText.setText(wallet);
              // Only the first card flagged as default is selected. If no card is flagged,
              // selectedCard keeps its previous value, which is null on the first load.
              final int cardCount = cards.size();
              if (cardCount > 0) {
                setCardListVisible(true);
                for (int i = 0; i < cardCount; i++) {
                  if (1 == cards.get(i)
                      .getIsDefault()) {
                    selectCard(i);
                    break;
                  }
                }
              } else {
                setCardListVisible(false);
              }
              // Gateway 12 does not use saved cards
              if (c.getPaymentGatewayType() == 12) {
                addCardButton.setVisibility(View.GONE);
                creditCardTitle.setVisibility(View.GONE);
              }


            }
            DialogUtils.hideProgress();

          }
        }

        @Override
        public void onFailure(Call<CardsResponse> call,
                              Throwable t) {
          AppLogger.logError(
              PaymentActivity.class.getSimpleName(),
              t
          );
          DialogUtils.showRequestFailure(PaymentActivity.this);
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(logTag, e);
    }
  }

  /**
   * Opens the wallet history with a slide-in-right, slide-out-left pair, the mirror of the pair
   * onBackPressed uses when leaving this screen.
   */
  private void openWalletHistory() {
    Intent intent = new Intent(this, WalletHistoryActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
  }

  /**
   * The adapter gets the cards list itself, so in-place changes to cards show once a notify call
   * is made. A delete tap goes through a confirmation dialog. A select tap stores the index before
   * calling setDefaultCard, because that call's response reads selectedCardIndex.
   */
  private void setupCardRecycler() {
    layoutManager = new LinearLayoutManager(this);
    cardRecyclerView =  findViewById(R.id.card_recycler_view);
    cardRecyclerView.setHasFixedSize(true);
    cardRecyclerView.setLayoutManager(layoutManager);
    cardAdapter = new PaymentCardAdapter(this, cards) {
      @Override
      public void deleteCard(int index) {
        confirmDeleteCard(index);
      }

      @Override
      public void selectCard(int index) {
        selectedCardIndex = index;
        setDefaultCard(PaymentActivity.this.cards.get(index).getId());
      }
    };
    cardRecyclerView.setAdapter(cardAdapter);
  }

  /**
   * Creates the gateway list before getCreditCards runs, since its response and onClick both read
   * paymentGateways. The selection listener has empty bodies, so picking a spinner item does not
   * change which gateway the code uses.
   */
  private void setupGatewaySpinner() {
    paymentGateways = new ArrayList<>();

    gatewayAdapter = new PaymentGatewayAdapter(this, paymentGateways);
    gatewaySpinner.setAdapter(gatewayAdapter);
    gatewaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  /**
   * Sets Stripe's 3-D Secure 2 config with a timeout of 5 and a default UI customization. It then
   * registers the stored publishable key and builds the Stripe client from that configuration.
   * onCreate calls it only when a key is stored.
   */
  private void initStripe() {
    final PaymentAuthConfig.Stripe3ds2UiCustomization uiCustomization =
        new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder(

        ).build();
    PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
        .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
            .setTimeout(5)
            .setUiCustomization(uiCustomization)
            .build())
        .build());
    PaymentConfiguration.init(this, sessionStore.getStripePublishableKey());
    stripe = new Stripe(this, PaymentConfiguration.getInstance(this)
        .getPublishableKey());
  }

  /**
   * Deletion starts only from the positive button, and the dialog is dismissed after deleteCard
   * has queued its request.
   */
  private void confirmDeleteCard(final int index) {
    new ConfirmDialog(this, getResources().getString(R.string.text_delete_card), getResources().getString(R.string.msg_are_you_sure), getResources().getString(R.string.text_ok), getResources().getString(R.string.text_cancel)) {
      @Override
      public void onNegativeClick() {
        dismiss();
      }

      @Override
      public void onPositiveClick() {
        deleteCard(index);
        dismiss();
      }
    }.show();
  }

  /**
   * The positive button calls sendMailToAdmin with the admin email address stored in the session.
   * The negative button only closes the dialog.
   */
  private void showPaymentPendingDialog() {
    new ConfirmDialog(PaymentActivity.this, getResources().getString(R.string.text_payment_pending), getResources().getString(R.string.error_code_464), getResources().getString(R.string.text_email), getResources().getString(R.string.text_cancel)) {
      @Override
      public void onNegativeClick() {
        dismiss();
      }

      @Override
      public void onPositiveClick() {
        dismiss();
        sendMailToAdmin(sessionStore.getAdminEmail());
      }
    }.show();

  }

  /**
   * Asks the user for the parameter the server named and passes the reference along. On submit,
   * the collected values go to submitAddCardParams, which can open this dialog again if the server
   * names another required parameter.
   */
  private void showRequiredParamDialog(String paramString, final String reference) {
    new RequiredParamDialog(PaymentActivity.this, paramString, reference, getResources().getString(R.string.text_yes),
        getResources().getString(R.string.text_no)) {
      @Override
      public void onCancel() {
        dismiss();
      }

      @Override
      public void onSubmit(HashMap<String, Object> params) {
        dismiss();
        submitAddCardParams(params);
      }
    }.show();
  }

  /**
   * Adds the session credentials and fixed type values to the map the dialog built, replacing any
   * entries with the same keys, and sends it. On success the new balance is shown and the input is
   * closed. A failure that names another required parameter goes back to showRequiredParamDialog,
   * and any other failure shows the most specific error available.
   */
  private void submitAddCardParams(HashMap<String, Object> jsonObject) {
    jsonObject.put("user_id", sessionStore.getProviderId());
    jsonObject.put("token", sessionStore.getSessionToken());
    jsonObject.put("type", 11);
    jsonObject.put("payment_gateway_type", 11);
    DialogUtils.showProgress(PaymentActivity.this, "", false, null);
    Call<CardsResponse> paystackRequestCall =
        ApiClient.getClient().create(ProviderApi.class)
            .sendPaystackDetail(jsonObject);
    paystackRequestCall.enqueue(new Callback<CardsResponse>() {
      @Override
      public void onResponse(Call<CardsResponse> call,
                             Response<CardsResponse> response) {

        if (DateFormats.getInstance().isSuccessful(response)) {
          boolean isSuccess = response.body().isSuccess();
          DialogUtils.hideProgress();
          if (isSuccess) {
            walletAmountText.setText(apiManager.decimalFormat.format(response.body()
                .getWallet()) + " " + response.body().getWalletCurrencyCode());
            setWalletInputVisible(false);
            DialogUtils.showToast(response.body().getMessage(), PaymentActivity.this);
          } else if (TextUtils.isEmpty(response.body().getRequiredParam())) {

            // Error text is picked in this order: error, then error message, then the numeric
            // error code.
            if (!TextUtils.isEmpty(response.body().getError())) {
              DialogUtils.showToast(response.body().getError(), PaymentActivity.this);
            } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
              DialogUtils.showToast(response.body().getErrorMessage(), PaymentActivity.this);
            } else {
              DialogUtils.showErrorCode(response.body()
                  .getErrorCode(), PaymentActivity.this);
            }
          } else {
            showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
          }
        }
      }

      @Override
      public void onFailure(Call<CardsResponse> call,
                            Throwable t) {
        AppLogger.logError(FeedbackFragment.class.getSimpleName(), t);
        DialogUtils.hideProgress();
      }
    });
  }

  /**
   * Used when the first matching gateway is 11. It asks the server for an authorization URL and
   * opens it in a separate activity under request code 33, and onActivityResult reloads the cards
   * when that activity returns OK. Any failure only closes progress, with no message.
   */
  private void addNewCard() {
    DialogUtils.showProgress(PaymentActivity.this, getResources().getString(R.string.msg_waiting_for_add_card), false, null);
    HashMap<String, Object> jsonObject = new HashMap<>();
    jsonObject.put("user_id", sessionStore.getProviderId());
    jsonObject.put("token", sessionStore.getSessionToken());
    jsonObject.put("payment_gateway_type", 11);
    jsonObject.put("type", 11);
    Call<CardsResponse> paystackRequestCall =
        ApiClient.getClient().create(ProviderApi.class)
            .getStripeAddCardIntent(jsonObject);
    paystackRequestCall.enqueue(new Callback<CardsResponse>() {
      @Override
      public void onResponse(Call<CardsResponse> call,
                             Response<CardsResponse> response) {
        if (response.isSuccessful()) {
          if (response.body().isSuccess()) {
            DialogUtils.hideProgress();
            Intent htmlIntent = new Intent(PaymentActivity.this, PaystackPaymentActivity.class);
            htmlIntent.putExtra("authorization_url",
                response.body().getAuthorizationUrl());
            startActivityForResult(htmlIntent, 33);
          } else {
            DialogUtils.hideProgress();
          }
        } else {
          DialogUtils.hideProgress();
        }
      }

      @Override
      public void onFailure(Call<CardsResponse> call,
                            Throwable t) {
        DialogUtils.hideProgress();
        AppLogger.logError(PaymentActivity.class.getSimpleName(), t);
      }
    });
  }

  /**
   * Asks the server to make the card with this id the default. The response clears every local
   * default flag and then sets the one at selectedCardIndex, so the stored index, not the id,
   * decides which local card is marked. Callers must set selectedCardIndex first.
   */
  private void setDefaultCard(String id) {
    DialogUtils.showProgress(this, getResources().getString(R.string.msg_loading), false, null);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("type", 11);
      jsonObject.put("user_id", sessionStore.getProviderId());
      jsonObject.put("card_id", id);
      jsonObject.put("token", sessionStore.getSessionToken());
      if (!paymentGateways.isEmpty()) {
        jsonObject.put("payment_gateway_type", paymentGateways.get(0)
            .getId());
      }
      Call<IsSuccessResponse> responseCall =
          ApiClient.getClient().create(ProviderApi.class)
              .selectCard(ApiClient.toJsonBody(jsonObject));
      responseCall.enqueue(new Callback<IsSuccessResponse>() {
        @Override
        public void onResponse(Call<IsSuccessResponse> call,
                               Response<IsSuccessResponse> response) {
          if (apiManager.isSuccessful(response)) {
            if (response.body().isSuccess()) {
              // For example, with three cards and selectedCardIndex 1, the flags become 0, 1, 0
              // and card 1 becomes selectedCard.
              for (Card card : cards) {
                card.setIsDefault(0);
              }
              cards.get(selectedCardIndex)
                  .setIsDefault(1);
              selectCard(selectedCardIndex);
            } else {
              DialogUtils.showErrorCode(response.body()
                  .getErrorCode(), PaymentActivity.this);
            }
            DialogUtils.hideProgress();
          }
        }

        @Override
        public void onFailure(Call<IsSuccessResponse> call,
                              Throwable t) {
          AppLogger.logError(
              PaymentActivity.class.getSimpleName(), t
          );
          DialogUtils.showRequestFailure(PaymentActivity.this);
        }
      });
    } catch (JSONException e) {
      AppLogger.logError(logTag, e);
    }
  }

  /**
   * A full data-set refresh lets the adapter redraw both the old and the new selection.
   */
  private void selectCard(int index) {
    selectedCard = cards.get(index);
    cardAdapter.notifyDataSetChanged();
  }

  @Override
  public void onNavigationClick() {
    onBackPressed();
  }

  @Override
  public void onOffline() {
    openMainDrawerOffline();

  }

  /**
   * The GPS dialog and the internet dialog are each shown while that service is off and dismissed
   * once it comes back.
   */
  @Override
  public void onGpsStatusChanged(boolean isEnabled) {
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

  @Override
  public void onOnline() {
    openMainDrawerOnline();
  }

  /**
   * Code 33 returns from either add-card flow and reloads the cards only on OK. Code 334 returns
   * from the gateway 12 payment page: any result other than OK shows a cancel message, and OK
   * closes the input and reloads the balance. Stripe's handler then runs for every result whenever
   * the client exists.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode,
                                            Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 33) {
      if(resultCode == RESULT_OK){
        getCreditCards();
      }
    } else if (requestCode == 334) {
      if (resultCode != RESULT_OK) {
        DialogUtils.showToast(getString(R.string.error_payment_cancel), this);
      } else {
        DialogUtils.showToast(getString(R.string.message_code_91), this);
        setWalletInputVisible(false);
        getCreditCards();
      }

    }
    if (stripe != null) {
      // Every request code is passed on to Stripe. A succeeded intent continues in
      // addWalletFromPaymentIntent, and the canceled, processing and requires-payment-method
      // statuses each close progress and show their own message.
      stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
        @Override
        public void onSuccess(PaymentIntentResult result) {
          final PaymentIntent paymentIntent = result.getIntent();
          final StripeIntent.Status status = paymentIntent.getStatus();
          if (status == StripeIntent.Status.Succeeded) {
            addWalletFromPaymentIntent(paymentIntent.getId());
          } else if (status == StripeIntent.Status.Canceled) {
            DialogUtils.hideProgress();
            DialogUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
          } else if (status == StripeIntent.Status.Processing) {
            DialogUtils.hideProgress();
            DialogUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
          } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
            DialogUtils.hideProgress();
            DialogUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
          }
        }

        @Override
        public void onError(Exception e) {
          DialogUtils.hideProgress();
          DialogUtils.showToast(e.getMessage(), PaymentActivity.this);
        }
      });
    }

  }

  /**
   * Back first closes an open amount input and stays on the screen. A back press with no open
   * input leaves the screen with a slide-in-left, slide-out-right pair.
   */
  @Override
  public void onBackPressed() {
    if (submitWalletLayout.getVisibility() == View.VISIBLE) {
      setWalletInputVisible(false);
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btnWalletHistory:
        openWalletHistory();
        break;
      case R.id.tvSubmitWalletAmount:
        // The same view opens the input on the first tap and submits on the second, depending on
        // the visibility of submitWalletLayout.
        if (submitWalletLayout.getVisibility() == View.VISIBLE) {

          showKeyboard();
          try {
            // On the no-card path the amount is not checked for empty or "0" first. An empty
            // string makes parseDouble throw, and the catch below shows the invalid-amount toast.
            if (selectedCard == null) {
              // Only gateway 12 can add money without a saved card
              if (!paymentGateways.isEmpty() && paymentGateways.get(0)
                  .getId() == 12) {
                addWalletAmount(Double.parseDouble(walletAmountEdit.getText()
                    .toString()), 12);
              } else {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), PaymentActivity.this);
              }

            } else {
              // Only empty text or the exact string "0" is rejected here. For example, "abc"
              // passes this check, then parseDouble throws and the catch shows the same toast.
              if (TextUtils.isEmpty(walletAmountEdit.getText()
                  .toString()) || TextUtils.equals(walletAmountEdit.getText()
                  .toString(), "0")) {
                DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), PaymentActivity.this);
              } else if (!paymentGateways.isEmpty() && paymentGateways.get(0)
                  .getId() == 10) {
                if (stripe != null) {
                  addWalletAmount(Double.parseDouble(walletAmountEdit.getText()
                      .toString()), 10);
                } else {
                  new ErrorDialog(PaymentActivity.this, getString(R.string.msg_error_stripe)) {
                    @Override
                    public void onOk() {
                      dismiss();
                    }
                  }.show();
                }
              } else if (!paymentGateways.isEmpty() && paymentGateways.get(0)
                  .getId() == 11) {
                addWalletAmount(Double.parseDouble(walletAmountEdit.getText()
                    .toString()), 11);
              }
            }

          } catch (NumberFormatException e) {
            DialogUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), PaymentActivity.this);
          }
        } else {
          setWalletInputVisible(true);
        }
        break;
      case R.id.btnAddCard:
        // Scans the gateways in order and acts on the first one with id 10 or 11. Id 10 opens the
        // card-entry screen and id 11 starts addNewCard, and both return under request code 33.
        if (!paymentGateways.isEmpty()) {
          for (PaymentGateway paymentGateway : paymentGateways) {
            if (paymentGateway.getId() == 10) {
              Intent intent = new Intent(this, AddCardActivity.class);
              startActivityForResult(intent,
                  33);

              break;
            } else if (paymentGateway.getId() == 11) {
              addNewCard();
              break;
            }
          }
        }
        break;
    }
  }

  /**
   * Views are bound and cards is created before setupCardRecycler hands the list to the adapter.
   * setupGatewaySpinner creates paymentGateways before getCreditCards queues the request whose
   * response fills both lists.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment);

    setupToolbar();
    setToolbarTitle(getResources().getString(R.string.text_payments));
    setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);

    noItemText = findViewById(R.id.tvNoItem);
    addCardButton = findViewById(R.id.btnAddCard);
    creditCardTitle = findViewById(R.id.tvCreditCard);
    addCardButton.setOnClickListener(this);
    walletAmountText = findViewById(R.id.tvWalletAmount);
    submitWalletText = findViewById(R.id.tvSubmitWalletAmount);
    submitWalletText.setOnClickListener(this);
    submitWalletLayout = findViewById(R.id.llSubmitWalletAmount);
    walletAmountEdit = findViewById(R.id.etWalletAmount);
    gatewaySpinner = findViewById(R.id.spinnerPaymentGateWay);
    walletHistoryButton = findViewById(R.id.btnWalletHistory);
    addButtonLayout = findViewById(R.id.llAddButton);
    walletHistoryButton.setOnClickListener(this);
    cards = new ArrayList<>();
    setupCardRecycler();
    setupGatewaySpinner();
    getCreditCards();
    // With no stored publishable key, stripe stays null. A gateway 10 top-up then shows an error
    // dialog, and onActivityResult skips Stripe's result handling.
    if(!TextUtils.isEmpty(sessionStore.getStripePublishableKey())){
      initStripe();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setProviderEventListener(this);
    setConnectivityListener(this);
  }


}
