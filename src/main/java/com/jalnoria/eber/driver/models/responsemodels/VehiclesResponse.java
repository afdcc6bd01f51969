package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of get_provider_vehicle_list; no screen reads its fields.
 */
public class VehiclesResponse {
}
