package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of getproviderdocument; no screen reads its fields.
 */
public class DocumentResponse {
}
