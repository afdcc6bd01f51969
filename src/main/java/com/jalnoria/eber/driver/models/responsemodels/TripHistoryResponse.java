package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.TripHistory;

import java.util.List;

/**
 * The reply of providerhistory: one page of past trips.
 */
public class TripHistoryResponse {

    private boolean success;
    private List<TripHistory> trips;

    public boolean isSuccess() { return success; }
    public List<TripHistory> getTrips() { return trips; }
}
