package com.jalnoria.eber.driver.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.driver.models.datamodels.ProviderEarning;
import com.jalnoria.eber.driver.models.datamodels.TripsEarning;
import com.jalnoria.eber.driver.models.datamodels.WeekData;

import java.util.List;

/**
 * The reply of the daily and weekly earning calls: the trips, the period's totals and, for a
 * week, the total and the date label of each day.
 */
public class EarningResponse {

    private boolean success;
    @SerializedName("error_code") private int errorCode;
    private List<TripsEarning> trips;
    @SerializedName("provider_day_earning") private ProviderEarning providerDayEarning;
    @SerializedName("provider_week_earning") private ProviderEarning providerWeekEarning;
    @SerializedName("day_of_trip_total") private WeekData dayOfTripTotal;
    @SerializedName("day_of_week_date") private WeekData dayOfWeekDate;

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
    public List<TripsEarning> getTrips() { return trips; }
    public ProviderEarning getProviderDayEarning() { return providerDayEarning; }
    public ProviderEarning getProviderWeekEarning() { return providerWeekEarning; }
    public WeekData getDayOfTripTotal() { return dayOfTripTotal; }
    public WeekData getDayOfWeekDate() { return dayOfWeekDate; }
}
