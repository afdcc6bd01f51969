/*
 * Gson model holding the city name read from full_city_name, or null if absent.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A city of a country.
 */
public class City {

    @SerializedName("full_city_name") private String fullCityName;

    public String getFullCityName() { return fullCityName; }
}
