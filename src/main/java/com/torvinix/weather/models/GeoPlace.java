package com.torvinix.weather.models;

/**
 * A stored reverse-geocoding result. Coordinates are text formatted with "#.####".
 */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
