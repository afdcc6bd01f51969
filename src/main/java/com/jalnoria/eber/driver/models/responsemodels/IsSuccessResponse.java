package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the calls that only report an outcome: success, a message or an error code,
 * and the few values some of them add (the referral credit, a Stripe error, the trip answer).
 */
public class IsSuccessResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private String message;
    @SerializedName("total_referral_credit") private double totalReferralCredit;
    @SerializedName("stripe_error") private String stripeError;
    @SerializedName("is_provider_accepted") private int isProviderAccepted;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getMessage() { return message; }
    public double getTotalReferralCredit() { return totalReferralCredit; }
    public String getStripeError() { return stripeError; }
    public int getIsProviderAccepted() { return isProviderAccepted; }
}
