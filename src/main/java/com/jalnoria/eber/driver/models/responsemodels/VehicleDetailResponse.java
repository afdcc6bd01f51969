/*
 * Gson maps vehicle_detail and document_list by annotation and success by name. There is no
 * error_code field, so a failed call shows only as isSuccess returning false.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.Document;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;

import java.util.List;

/**
 * The reply of get_provider_vehicle_detail and provider_add_vehicle: a vehicle and its
 * documents.
 */
public class VehicleDetailResponse {

    private boolean success;
    @SerializedName("vehicle_detail") private VehicleDetail vehicleDetail;
    /**
     * Uses the same Document type as DocumentResponse and VehicleDocumentResponse. It is null when
     * document_list is absent.
     */
    @SerializedName("document_list") private List<Document> documentList;

    public boolean isSuccess() { return success; }
    public VehicleDetail getVehicleDetail() { return vehicleDetail; }
    public List<Document> getDocumentList() { return documentList; }
}
