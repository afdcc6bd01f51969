package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of gettrips: the trip request waiting for this provider's answer (an empty trip id
 * when none waits) and the seconds left to answer it.
 */
public class TripsResponse {
    private boolean success;
    @SerializedName("error_code") private int errorCode;
    @SerializedName("trip_id") private String tripId;
    @SerializedName("time_left") private int timeLeft;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public String getTripId() { return tripId; }
    public int getTimeLeft() { return timeLeft; }
}
