package com.jalnoria.eber.driver.models.datamodels;

import java.util.List;

/**
 * A country of get_country_city_list: its name, phone code and cities (Country is the same
 * entry under the names ProfileActivity reads).
 */
public class CountryList {

    private String countryname;
    private String countryphonecode;
    private List<City> cities;

    public String getCountryName() { return countryname; }
    public String getCountryPhoneCode() { return countryphonecode; }
    public List<City> getCities() { return cities; }
}
