package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of provider_heat_map: the [latitude, longitude] points where trips start.
 */
public class HeatMapResponse {
    private boolean success;
    @SerializedName("heat_map") private List<List<Double>> heatMap;

    public boolean isSuccess() { return success; }
    public List<List<Double>> getHeatMap() { return heatMap; }
}
