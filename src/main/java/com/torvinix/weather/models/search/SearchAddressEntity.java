package com.torvinix.weather.models.search;

/**
 * One place of a cached search result.
 */
public class SearchAddressEntity {
    public String address_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
