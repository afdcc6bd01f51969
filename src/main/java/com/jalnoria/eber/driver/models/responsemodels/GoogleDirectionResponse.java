package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.RoutesItem;

import java.util.List;

/**
 * A Directions answer (api/directions/json), as Google names its fields.
 */
public class GoogleDirectionResponse {

    private String status;
    private List<RoutesItem> routes;

    public String getStatus() { return status; }
    public List<RoutesItem> getRoutes() { return routes; }
}
