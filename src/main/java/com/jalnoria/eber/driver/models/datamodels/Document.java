/*
 * Gson model in which id, name and option use their field names as JSON keys and the rest use the
 * snake_case keys beside them. The picture, expiry date, unique code and upload flag have setters,
 * so an upload can be recorded on the object without parsing a new reply.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A provider or vehicle document: what it asks for and what was uploaded.
 */
public class Document {

    private String id;
    private String name;
    private int option;
    @SerializedName("document_picture") private String documentPicture;
    @SerializedName("expired_date") private String expiredDate;
    @SerializedName("unique_code") private String uniqueCode;
    /**
     * isUploaded is an int flag; the two boolean flags below it have no setters and keep their
     * parsed values.
     */
    @SerializedName("is_uploaded") private int isUploaded;
    @SerializedName("is_expired_date") private boolean isExpiredDate;
    @SerializedName("is_unique_code") private boolean isUniqueCode;

    public String getId() { return id; }
    public String getName() { return name; }
    public int getOption() { return option; }
    public String getDocumentPicture() { return documentPicture; }
    public void setDocumentPicture(String documentPicture) { this.documentPicture = documentPicture; }
    public String getExpiredDate() { return expiredDate; }
    public void setExpiredDate(String expiredDate) { this.expiredDate = expiredDate; }
    public String getUniqueCode() { return uniqueCode; }
    public void setUniqueCode(String uniqueCode) { this.uniqueCode = uniqueCode; }
    public int getIsUploaded() { return isUploaded; }
    public void setIsUploaded(int isUploaded) { this.isUploaded = isUploaded; }
    public boolean isIsExpiredDate() { return isExpiredDate; }
    public boolean isIsUniqueCode() { return isUniqueCode; }
}
