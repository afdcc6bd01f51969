/*
 * Gson model of one trip as the server sends it: each field reads the key named beside it, while
 * id, unit, timezone and total use their own names. The object is read-only after parsing, as
 * every member below is a getter. Most status fields are int flags, but the fixed-fare, toll and
 * favourite flags are booleans.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip: its places, state, fare and invoice lines. Locations are [latitude, longitude].
 */
public class Trip {

    private String id;
    /**
     * uniqueId is an int and is separate from the string id returned by getId.
     */
    @SerializedName("unique_id") private int uniqueId;
    @SerializedName("car_rental_id") private String carRentalId;
    @SerializedName("is_provider_status") private int isProviderStatus;
    @SerializedName("is_provider_accepted") private int isProviderAccepted;
    /**
     * tripType, paymentMode and unit are int codes kept as sent; this class gives them no names.
     */
    @SerializedName("trip_type") private int tripType;
    @SerializedName("payment_mode") private int paymentMode;
    private int unit;
    /**
     * timezone and the two time fields are plain strings, so turning them into dates, and in which
     * zone, is left to callers.
     */
    private String timezone;
    @SerializedName("schedule_start_time") private String scheduleStartTime;
    @SerializedName("user_create_time") private String userCreateTime;
    @SerializedName("source_address") private String sourceAddress;
    @SerializedName("destination_address") private String destinationAddress;
    /**
     * A missing key leaves the list null, not empty, so indexes 0 and 1 exist only when the reply
     * sent both values.
     */
    @SerializedName("source_location") private List<Double> sourceLocation;
    @SerializedName("destination_location") private List<Double> destinationLocation;
    @SerializedName("provider_location") private List<Double> providerLocation;
    /**
     * totalTime is an int and totalDistance a double; neither field records its unit.
     */
    @SerializedName("total_time") private int totalTime;
    @SerializedName("total_distance") private double totalDistance;
    /**
     * total and providerServiceFees are separate amounts for the same trip; both are 0 when
     * absent.
     */
    private double total;
    @SerializedName("provider_service_fees") private double providerServiceFees;
    @SerializedName("invoice_number") private String invoiceNumber;
    @SerializedName("is_fixed_fare") private boolean isFixedFare;
    @SerializedName("is_toll") private boolean isToll;
    @SerializedName("is_favourite_provider") private boolean isFavouriteProvider;
    /**
     * These six are int flags, not booleans, and each is 0 when its key is missing.
     */
    @SerializedName("is_min_fare_used") private int isMinFareUsed;
    @SerializedName("is_trip_end") private int isTripEnd;
    @SerializedName("is_trip_cancelled") private int isTripCancelled;
    @SerializedName("is_trip_completed") private int isTripCompleted;
    @SerializedName("is_cancellation_fee") private int isCancellationFee;
    @SerializedName("is_user_rated") private int isUserRated;
    /**
     * The cost parts below are doubles taken from the reply; the class neither adds them up nor
     * checks them against total.
     */
    @SerializedName("distance_cost") private double distanceCost;
    @SerializedName("time_cost") private double timeCost;
    @SerializedName("waiting_time_cost") private double waitingTimeCost;
    @SerializedName("tax_fee") private double taxFee;
    @SerializedName("toll_amount") private double tollAmount;
    @SerializedName("tip_amount") private double tipAmount;
    @SerializedName("promo_payment") private double promoPayment;
    @SerializedName("referral_payment") private double referralPayment;

    public String getId() { return id; }
    public int getUniqueId() { return uniqueId; }
    public String getCarRentalId() { return carRentalId; }
    public int getIsProviderStatus() { return isProviderStatus; }
    public int getIsProviderAccepted() { return isProviderAccepted; }
    public int getTripType() { return tripType; }
    public int getPaymentMode() { return paymentMode; }
    public int getUnit() { return unit; }
    public String getTimezone() { return timezone; }
    public String getScheduleStartTime() { return scheduleStartTime; }
    public String getUserCreateTime() { return userCreateTime; }
    public String getSourceAddress() { return sourceAddress; }
    public String getDestinationAddress() { return destinationAddress; }
    public List<Double> getSourceLocation() { return sourceLocation; }
    public List<Double> getDestinationLocation() { return destinationLocation; }
    public List<Double> getProviderLocation() { return providerLocation; }
    public int getTotalTime() { return totalTime; }
    public double getTotalDistance() { return totalDistance; }
    public double getTotal() { return total; }
    public double getProviderServiceFees() { return providerServiceFees; }
    public String getInvoiceNumber() { return invoiceNumber; }
    public boolean isFixedFare() { return isFixedFare; }
    public boolean isToll() { return isToll; }
    public boolean isFavouriteProvider() { return isFavouriteProvider; }
    public int getIsMinFareUsed() { return isMinFareUsed; }
    public int getIsTripEnd() { return isTripEnd; }
    public int getIsTripCancelled() { return isTripCancelled; }
    public int getIsTripCompleted() { return isTripCompleted; }
    public int getIsCancellationFee() { return isCancellationFee; }
    public int getIsUserRated() { return isUserRated; }
    public double getDistanceCost() { return distanceCost; }
    public double getTimeCost() { return timeCost; }
    public double getWaitingTimeCost() { return waitingTimeCost; }
    public double getTaxFee() { return taxFee; }
    public double getTollAmount() { return tollAmount; }
    public double getTipAmount() { return tipAmount; }
    public double getPromoPayment() { return promoPayment; }
    public double getReferralPayment() { return referralPayment; }
}
