/*
 * Gson reads vehicle_list into a list of the same VehicleDetail type that VehicleDetailResponse
 * carries singly. The list is null when the key is missing, and errorCode is 0 when error_code is
 * missing.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.VehicleDetail;

import java.util.List;

/**
 * The reply of get_provider_vehicle_list: the provider's vehicles.
 */
public class VehiclesResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    @SerializedName("vehicle_list") private List<VehicleDetail> vehicleList;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<VehicleDetail> getVehicleList() { return vehicleList; }
}
