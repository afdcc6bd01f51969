package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of typelist_selectedcountrycity; no screen reads its fields.
 */
public class TypesResponse {
}
