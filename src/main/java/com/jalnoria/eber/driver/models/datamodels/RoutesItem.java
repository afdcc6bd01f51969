/*
 * Gson model of a route, holding its legs as parsed.
 */
package com.jalnoria.eber.driver.models.datamodels;

import java.util.List;

/**
 * A Directions route.
 */
public class RoutesItem {

    private List<LegsItem> legs;

    public List<LegsItem> getLegs() { return legs; }
}
