/*
 * Gson model of one service type's prices, read from the snake_case keys beside each field;
 * typename has no annotation and uses its own name as the key.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A service type in a city, with its prices.
 */
public class CityType {

    private String typename;
    /**
     * Every price is a double that defaults to 0 when its key is missing, so a 0 here may be
     * either a sent value or an absent key.
     */
    @SerializedName("min_fare") private double minFare;
    @SerializedName("base_price") private double basePrice;
    @SerializedName("base_price_time") private double basePriceTime;
    @SerializedName("base_price_distance") private double basePriceDistance;
    @SerializedName("price_for_total_time") private double priceForTotalTime;
    @SerializedName("price_per_unit_distance") private double pricePerUnitDistance;
    @SerializedName("price_for_waiting_time") private double priceForWaitingTime;

    public String getTypename() { return typename; }
    public double getMinFare() { return minFare; }
    public double getBasePrice() { return basePrice; }
    public double getBasePriceTime() { return basePriceTime; }
    public double getBasePriceDistance() { return basePriceDistance; }
    public double getPriceForTotalTime() { return priceForTotalTime; }
    public double getPricePerUnitDistance() { return pricePerUnitDistance; }
    public double getPriceForWaitingTime() { return priceForWaitingTime; }
}
