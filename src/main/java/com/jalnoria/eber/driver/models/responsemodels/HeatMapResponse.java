package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of provider_heat_map; no screen reads its fields.
 */
public class HeatMapResponse {
}
