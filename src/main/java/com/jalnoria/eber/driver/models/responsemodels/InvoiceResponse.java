package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;

/**
 * The reply of getproviderinvoice: the finished trip with its charges and its service type.
 */
public class InvoiceResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private Trip trip;
    @SerializedName("trip_service") private CityType tripService;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public Trip getTrip() { return trip; }
    public CityType getTripService() { return tripService; }
}
