// Stand-in for Stripe's StripeIntent.
package com.stripe.android.model;

public interface StripeIntent {
    enum Status {
        Canceled, Processing, RequiresPaymentMethod, Succeeded
    }
}
