package com.jalnoria.eber.driver.models.datamodels;

import java.util.List;

/**
 * The paths stored for a trip: the two Directions answers the app uploaded (under the keys
 * it sends them with) and the driven points as [latitude, longitude].
 */
public class TripLocation {

    private String googlePathStartLocationToPickUpLocation;
    private String googlePickUpLocationToDestinationLocation;
    private List<List<Double>> startTripToEndTripLocations;

    public String getGooglePathStartLocationToPickUpLocation() { return googlePathStartLocationToPickUpLocation; }
    public String getGooglePickUpLocationToDestinationLocation() { return googlePickUpLocationToDestinationLocation; }
    public List<List<Double>> getStartTripToEndTripLocations() { return startTripToEndTripLocations; }
}
