package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of pay_payment and the Stripe intent calls; no screen reads its fields.
 */
public class PaymentResponse {
}
