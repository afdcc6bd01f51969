package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.TripLocation;

/**
 * The reply of getgooglemappath: the routes and the driven path stored for a trip.
 */
public class TripPathResponse {

    private boolean success;
    private TripLocation triplocation;

    public boolean isSuccess() { return success; }
    public TripLocation getTriplocation() { return triplocation; }
}
