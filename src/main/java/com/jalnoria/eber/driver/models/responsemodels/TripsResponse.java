package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of gettrips; no screen reads its fields.
 */
public class TripsResponse {
}
