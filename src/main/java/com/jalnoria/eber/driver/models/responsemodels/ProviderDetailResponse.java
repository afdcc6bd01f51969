package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of get_provider_detail; no screen reads its fields.
 */
public class ProviderDetailResponse {
}
