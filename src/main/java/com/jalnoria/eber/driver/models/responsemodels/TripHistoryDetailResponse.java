package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.CityType;
import com.jalnoria.eber.driver.models.datamodels.Trip;
import com.jalnoria.eber.driver.models.datamodels.User;

import java.util.List;

/**
 * The reply of providertripdetail: a past trip, its rider, its service type and the driven
 * path as [latitude, longitude] pairs.
 */
public class TripHistoryDetailResponse {

    private boolean success;
    private Trip trip;
    private User user;
    @SerializedName("trip_service") private CityType tripService;
    private List<List<Double>> startTripToEndTripLocations;

    public boolean isSuccess() { return success; }
    public Trip getTrip() { return trip; }
    public User getUser() { return user; }
    public CityType getTripService() { return tripService; }
    public List<List<Double>> getStartTripToEndTripLocations() { return startTripToEndTripLocations; }
}
