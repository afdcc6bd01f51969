/*
 * The documents key maps to a single Document object, not a list. Gson leaves it null if the key
 * is missing, and leaves errorCode at 0 if error_code is missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Document;

/**
 * The reply of upload_vehicle_document: the uploaded document.
 */
public class VehicleDocumentResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private Document documents;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public Document getDocuments() { return documents; }
}
