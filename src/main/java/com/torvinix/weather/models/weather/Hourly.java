/*
 * Holds the hours of a forecast. The hourly cache takes the times of the first and last entries as
 * the span it covers.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The hours of a forecast.
 */
public class Hourly implements Serializable {
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return this.data;
    }
}
