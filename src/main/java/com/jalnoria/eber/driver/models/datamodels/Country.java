package com.jalnoria.eber.driver.models.datamodels;

/**
 * A country with its phone code.
 */
public class Country {

    private String countryname;
    private String countryphonecode;

    public String getCountryname() { return countryname; }
    public String getCountryphonecode() { return countryphonecode; }
}
