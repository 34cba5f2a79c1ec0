package com.torvinix.weather.models.weather;

/**
 * One hour of a forecast: the fields of the current conditions, and ozone in Dobson units.
 */
public class DataHour extends Currently {
    private double ozone;

    public double getOzone() {
        return this.ozone;
    }
}
