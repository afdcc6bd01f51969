/*
 * Gson fills trip_service, map_pin_image_url, price_for_waiting_time and total_wait_time by
 * annotation and the rest by field name. trip, user and tripService are separate nested objects,
 * and each is null when its key is missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;

/**
 * The reply of providergettripstatus and settripstatus: the current trip, its rider and
 * service type, and the waiting-time charge.
 */
public class TripStatusResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private Trip trip;
    @SerializedName("trip_service") private CityType tripService;
    private User user;
    @SerializedName("map_pin_image_url") private String mapPinImageUrl;
    /**
     * Reads 0.0 when absent, and totalWaitTime below reads 0. Nothing here links the two or
     * converts them, so callers use both as the server sends them.
     */
    @SerializedName("price_for_waiting_time") private double priceForWaitingTime;
    @SerializedName("total_wait_time") private int totalWaitTime;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public Trip getTrip() { return trip; }
    public CityType getTripService() { return tripService; }
    public User getUser() { return user; }
    public String getMapPinImageUrl() { return mapPinImageUrl; }
    public double getPriceForWaitingTime() { return priceForWaitingTime; }
    public int getTotalWaitTime() { return totalWaitTime; }
}
