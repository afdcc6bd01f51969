// Part of the Stripe stand-in (billing can't be had here). TEST-ONLY switch: payments never succeed
// (the payment result reports the intent still needs a payment method) unless test code sets
// paidForTests to true. Nothing outside src/test may set it.
package com.stripe.android;

public final class StripeStandIn {
    public static volatile boolean paidForTests;

    private StripeStandIn() {
    }
}
