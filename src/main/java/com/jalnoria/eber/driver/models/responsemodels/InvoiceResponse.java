package com.jalnoria.eber.driver.models.responsemodels;

/**
 * The reply of getproviderinvoice; no screen reads its fields.
 */
public class InvoiceResponse {
}
