/*
 * Gson model of one trip's earning figures, each read from the snake_case key beside it and never
 * changed after parsing.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * One trip of an earning day.
 */
public class TripsEarning {

    @SerializedName("unique_id") private int uniqueId;
    @SerializedName("payment_mode") private int paymentMode;
    /**
     * The five amounts are doubles kept as sent and 0 when a key is missing; the class does not
     * relate total, fees, cash held, pay to provider and wallet income to one another.
     */
    private double total;
    @SerializedName("provider_service_fees") private double providerServiceFees;
    @SerializedName("provider_have_cash") private double providerHaveCash;
    @SerializedName("pay_to_provider") private double payToProvider;
    @SerializedName("provider_income_set_in_wallet") private double providerIncomeSetInWallet;

    public int getUniqueId() { return uniqueId; }
    public int getPaymentMode() { return paymentMode; }
    public double getTotal() { return total; }
    public double getProviderServiceFees() { return providerServiceFees; }
    public double getProviderHaveCash() { return providerHaveCash; }
    public double getPayToProvider() { return payToProvider; }
    public double getProviderIncomeSetInWallet() { return providerIncomeSetInWallet; }
}
