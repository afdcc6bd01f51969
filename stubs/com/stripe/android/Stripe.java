// Stand-in for Stripe's client (billing can't be had here): it answers unpaid. A confirmed payment
// comes back through PaymentRelayActivity to onActivityResult, and onPaymentResult reports the
// intent as still needing a payment method; only test code may switch it to paid
// (StripeStandIn.paidForTests). Saving a card (a setup intent) moves no money: a well-formed card
// gets a payment method.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

import java.util.Calendar;
import java.util.UUID;

public class Stripe {
    /** The request code of the relay activity's result. */
    public static final int PAYMENT_REQUEST_CODE = 50000;
    /** The request code of the relay activity's result for a saved card. */
    public static final int SETUP_REQUEST_CODE = 50001;
    private static final String EXTRA_PAYMENT_METHOD = "stripe.payment_method";

    public Stripe(Context context, String publishableKey) {
    }

    public void confirmPayment(Activity activity, ConfirmPaymentIntentParams params) {
        activity.startActivityForResult(new Intent(activity, PaymentRelayActivity.class)
                .putExtra(PaymentRelayActivity.EXTRA_CLIENT_SECRET, params.clientSecret), PAYMENT_REQUEST_CODE);
    }

    /**
     * True when the result is the relay's; the callback then hears, on the main thread, of the
     * intent named by the client secret ("pi_..._secret_...").
     */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        String secret = data == null ? null : data.getStringExtra(PaymentRelayActivity.EXTRA_CLIENT_SECRET);
        if (requestCode != PAYMENT_REQUEST_CODE || secret == null) {
            return false;
        }
        int cut = secret.indexOf("_secret_");
        String id = cut < 0 ? secret : secret.substring(0, cut);
        StripeIntent.Status status = StripeStandIn.paidForTests
                ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(new PaymentIntentResult(new PaymentIntent(id, status))));
        return true;
    }
    /**
     * Saves a card under a setup intent (no money moves): a card that passes the number (12-19
     * digits), expiry and CVC checks gets a new payment method; any other is refused.
     */
    public void confirmSetupIntent(Activity activity, ConfirmSetupIntentParams params) {
        Intent intent = new Intent(activity, PaymentRelayActivity.class)
                .putExtra(PaymentRelayActivity.EXTRA_CLIENT_SECRET, params.clientSecret);
        if (isValid(params.paymentMethodCreateParams.card)) {
            intent.putExtra(EXTRA_PAYMENT_METHOD, "pm_" + UUID.randomUUID().toString().replace("-", ""));
        }
        activity.startActivityForResult(intent, SETUP_REQUEST_CODE);
    }

    /** As onPaymentResult, for the setup intent of confirmSetupIntent. */
    public boolean onSetupResult(int requestCode, Intent data, ApiResultCallback<SetupIntentResult> callback) {
        String secret = data == null ? null : data.getStringExtra(PaymentRelayActivity.EXTRA_CLIENT_SECRET);
        if (requestCode != SETUP_REQUEST_CODE || secret == null) {
            return false;
        }
        String paymentMethod = data.getStringExtra(EXTRA_PAYMENT_METHOD);
        StripeIntent.Status status = paymentMethod != null
                ? StripeIntent.Status.Succeeded : StripeIntent.Status.RequiresPaymentMethod;
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(new SetupIntentResult(new SetupIntent(status, paymentMethod))));
        return true;
    }

    private static boolean isValid(PaymentMethodCreateParams.Card card) {
        String number = card.number == null ? "" : card.number.replace(" ", "");
        if (!number.matches("\\d{12,19}") || card.cvc == null || !card.cvc.matches("\\d{3,4}")
                || card.expiryMonth == null || card.expiryYear == null
                || card.expiryMonth < 1 || card.expiryMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = card.expiryYear < 100 ? 2000 + card.expiryYear : card.expiryYear;
        return year > now.get(Calendar.YEAR)
                || year == now.get(Calendar.YEAR) && card.expiryMonth > now.get(Calendar.MONTH);
    }
}
