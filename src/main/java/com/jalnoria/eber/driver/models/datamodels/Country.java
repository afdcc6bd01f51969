package com.jalnoria.eber.driver.models.datamodels;

/**
 * A country with its phone code.
 */
public class Country extends CountryList {

    public String getCountryname() { return getCountryName(); }
    public String getCountryphonecode() { return getCountryPhoneCode(); }
}
