package com.jalnoria.eber.driver.models.datamodels;

/**
 * Where a Directions leg ends.
 */
public class EndLocation {

    private double lat;
    private double lng;

    public double getLat() { return lat; }
    public double getLng() { return lng; }
}
