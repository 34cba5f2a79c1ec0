package com.torvinix.weather.models;

/**
 * A well-known city offered by the place search, as listed in the asset Famous_Cities.
 */
public class FamousCity {
    public String name;
    public String country;
    public double lat;
    public double lng;
}
