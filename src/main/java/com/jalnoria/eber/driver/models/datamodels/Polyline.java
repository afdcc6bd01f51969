package com.jalnoria.eber.driver.models.datamodels;

/**
 * The encoded polyline of a Directions step.
 */
public class Polyline {

    private String points;

    public String getPoints() { return points; }
}
