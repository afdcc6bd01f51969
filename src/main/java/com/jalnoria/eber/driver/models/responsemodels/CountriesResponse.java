package com.jalnoria.eber.driver.models.responsemodels;

import com.jalnoria.eber.driver.models.datamodels.Country;

import java.util.List;

/**
 * The reply of get_country_city_list: the countries.
 */
public class CountriesResponse {

    private List<Country> country;

    public List<Country> getCountry() { return country; }
}
