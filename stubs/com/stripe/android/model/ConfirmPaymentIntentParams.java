// Stand-in for Stripe's ConfirmPaymentIntentParams: the intent to confirm (the stand-in keeps no
// card, as its answer does not depend on it).
package com.stripe.android.model;

public final class ConfirmPaymentIntentParams {
    public final String clientSecret;

    private ConfirmPaymentIntentParams(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret) {
        return new ConfirmPaymentIntentParams(clientSecret);
    }
}
