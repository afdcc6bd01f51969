/*
 * Gson model of one history row, in which the trip id, names, picture, times, amounts, currency,
 * unit and four status flags each come from their JSON key. Only userCreateTime has a setter, so a
 * row made in code can be given a create time while every other field stays null or 0.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A past trip in the history list; a bare one with only the create time is a day header.
 */
public class TripHistory {

    @SerializedName("trip_id") private String tripId;
    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    private String picture;
    @SerializedName("user_create_time") private String userCreateTime;
    private double total;
    @SerializedName("provider_service_fees") private double providerServiceFees;
    private String currency;
    private int unit;
    /**
     * The four status flags are ints, 0 when absent, and the two cancelled_by flags are stored
     * apart from isTripCancelled, so a reader has to check each one.
     */
    @SerializedName("is_trip_completed") private int isTripCompleted;
    @SerializedName("is_trip_cancelled") private int isTripCancelled;
    @SerializedName("is_trip_cancelled_by_user") private int isTripCancelledByUser;
    @SerializedName("is_trip_cancelled_by_provider") private int isTripCancelledByProvider;

    public String getTripId() { return tripId; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPicture() { return picture; }
    public String getUserCreateTime() { return userCreateTime; }
    public void setUserCreateTime(String userCreateTime) { this.userCreateTime = userCreateTime; }
    public double getTotal() { return total; }
    public double getProviderServiceFees() { return providerServiceFees; }
    public String getCurrency() { return currency; }
    public int getUnit() { return unit; }
    public int getIsTripCompleted() { return isTripCompleted; }
    public int getIsTripCancelled() { return isTripCancelled; }
    public int getIsTripCancelledByUser() { return isTripCancelledByUser; }
    public int getIsTripCancelledByProvider() { return isTripCancelledByProvider; }
}
