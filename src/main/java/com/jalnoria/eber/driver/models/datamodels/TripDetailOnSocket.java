package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The payload of a trip's socket event.
 */
public class TripDetailOnSocket {

    @SerializedName("is_trip_updated") private boolean isTripUpdated;

    public boolean isTripUpdated() { return isTripUpdated; }
}
