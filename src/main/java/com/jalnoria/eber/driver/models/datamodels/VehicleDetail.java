/*
 * Gson model of one vehicle; id, name, model, color and accessibility use their own names as keys,
 * and the rest use the snake_case keys beside them. Only isSelected has a setter, so the chosen
 * vehicle can be marked on the object itself.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A provider's vehicle; selected marks the one chosen in the list.
 */
public class VehicleDetail {

    private String id;
    private String name;
    private String model;
    @SerializedName("plate_no") private String plateNo;
    private String color;
    @SerializedName("passing_year") private String passingYear;
    @SerializedName("service_type") private String serviceType;
    @SerializedName("type_image_url") private String typeImageUrl;
    /**
     * accessibility is a list of strings that stays null when the key is absent.
     */
    private List<String> accessibility;
    @SerializedName("is_selected") private boolean isSelected;
    /**
     * The document flags are booleans, false when absent; getIsDocumentUploaded uses a get prefix
     * while the others use is.
     */
    @SerializedName("is_document_uploaded") private boolean isDocumentUploaded;
    @SerializedName("is_documents_expired") private boolean isDocumentsExpired;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getModel() { return model; }
    public String getPlateNo() { return plateNo; }
    public String getColor() { return color; }
    public String getPassingYear() { return passingYear; }
    public String getServiceType() { return serviceType; }
    public String getTypeImageUrl() { return typeImageUrl; }
    public List<String> getAccessibility() { return accessibility; }
    public boolean isIsSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
    public boolean getIsDocumentUploaded() { return isDocumentUploaded; }
    public boolean isIsDocumentsExpired() { return isDocumentsExpired; }
}
