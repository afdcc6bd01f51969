// Stand-in for Stripe's client (billing can't be had here): it answers unpaid. A confirmed payment
// comes back through PaymentRelayActivity to onActivityResult, and onPaymentResult reports the
// intent as still needing a payment method; only test code may switch it to paid
// (StripeStandIn.paidForTests).
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.PaymentRelayActivity;

public class Stripe {
    /** The request code of the relay activity's result. */
    public static final int PAYMENT_REQUEST_CODE = 50000;
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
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
}
