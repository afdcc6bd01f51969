package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of verification: the code sent to the phone.
 */
public class VerificationResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    @SerializedName("otp_for_sms") private String otpForSms;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getOtpForSMS() { return otpForSms; }
}
