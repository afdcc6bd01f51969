package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Bankdetails;

/**
 * The reply of get_bank_detail: the saved bank account and the payment gateway type.
 */
public class BankDetailResponse {

    private boolean success;
    @SerializedName("payment_gateway_type") private int paymentGatewayType;
    private Bankdetails bankdetails;

    public boolean isSuccess() { return success; }
    public int getPaymentGatewayType() { return paymentGatewayType; }
    public Bankdetails getBankdetails() { return bankdetails; }
}
