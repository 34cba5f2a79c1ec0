package com.torvinix.weather.models.location;

import java.io.Serializable;

/**
 * A latitude/longitude pair in degrees, as in a geocoding result's geometry.location.
 */
public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }
}
