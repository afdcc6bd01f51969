package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A country with its phone code, as the country list shows it.
 */
public class CountryList {

    @SerializedName("country_name") private String countryName;
    @SerializedName("country_phone_code") private String countryPhoneCode;

    public String getCountryName() { return countryName; }
    public String getCountryPhoneCode() { return countryPhoneCode; }
}
