package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The totals of a day or a week of earnings (the per-trip amounts are in the trips list).
 */
public class ProviderEarning {

    @SerializedName("total_provider_service_fees") private double totalProviderServiceFees;

    public double getTotalProviderServiceFees() { return totalProviderServiceFees; }
}
