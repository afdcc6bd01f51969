package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The totals of a day or a week of earnings.
 */
public class ProviderEarning {

    @SerializedName("total_trips") private int totalTrips;
    private double total;
    @SerializedName("total_provider_service_fees") private double totalProviderServiceFees;
    @SerializedName("total_provider_have_cash") private double totalProviderHaveCash;
    @SerializedName("total_pay_to_provider") private double totalPayToProvider;
    @SerializedName("total_provider_income_set_in_wallet") private double totalProviderIncomeSetInWallet;

    public int getTotalTrips() { return totalTrips; }
    public double getTotal() { return total; }
    public double getTotalProviderServiceFees() { return totalProviderServiceFees; }
    public double getTotalProviderHaveCash() { return totalProviderHaveCash; }
    public double getTotalPayToProvider() { return totalPayToProvider; }
    public double getTotalProviderIncomeSetInWallet() { return totalProviderIncomeSetInWallet; }
}
