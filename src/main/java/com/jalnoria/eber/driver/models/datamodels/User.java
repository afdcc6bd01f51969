/*
 * Gson model of a trip's rider; picture, phone and rate use their own names as keys, and the
 * others use the snake_case keys beside them.
 */
package com.jalnoria.eber.driver.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * The rider of a trip.
 */
public class User {

    @SerializedName("first_name") private String firstName;
    @SerializedName("last_name") private String lastName;
    private String picture;
    private String phone;
    /**
     * The country phone code is kept in its own field, apart from phone.
     */
    @SerializedName("country_phone_code") private String countryPhoneCode;
    private double rate;

    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getPicture() { return picture; }
    public String getPhone() { return phone; }
    public String getCountryPhoneCode() { return countryPhoneCode; }
    public double getRate() { return rate; }
}
