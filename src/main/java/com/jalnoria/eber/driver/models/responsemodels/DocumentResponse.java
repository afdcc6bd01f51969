/*
 * Gson maps error_code onto errorCode and fills the other two fields by their own names. A missing
 * documents key leaves getDocuments returning null, not an empty list.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Document;

import java.util.List;

/**
 * The reply of getproviderdocument: the provider's documents.
 */
public class DocumentResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private List<Document> documents;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<Document> getDocuments() { return documents; }
}
