/*
 * Gson model of a leg: its steps as listed in the reply and, from end_location, the point where it
 * finishes.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Directions leg.
 */
public class LegsItem {

    private List<StepsItem> steps;
    @SerializedName("end_location") private EndLocation endLocation;

    public List<StepsItem> getSteps() { return steps; }
    public EndLocation getEndLocation() { return endLocation; }
}
