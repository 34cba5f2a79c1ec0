/*
 * Nothing in the class sets the fields. The getters return them as held, and country_code has no
 * getter.
 */
package com.torvinix.weather.models;

/**
 * Location of the device found from its IP address.
 */
public class LocationNetwork {
    public String city;
    public String country;
    public String country_code;
    public double latitude;
    /**
     * These coordinates are doubles, unlike the text coordinates of GeoPlace.
     */
    public double longitude;

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
