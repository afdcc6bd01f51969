/*
 * Gson model of a step; getPolyline returns null when absent.
 */
package com.jalnoria.eber.driver.models.datamodels;

/**
 * A Directions step.
 */
public class StepsItem {

    private Polyline polyline;

    public Polyline getPolyline() { return polyline; }
}
