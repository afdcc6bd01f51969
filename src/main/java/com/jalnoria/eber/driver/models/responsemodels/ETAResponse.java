package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of getfareestimate; no screen reads its fields.
 */
public class ETAResponse {
}
