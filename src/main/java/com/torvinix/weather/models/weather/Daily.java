/*
 * Holds the days of a forecast. The widget reads element 0 for the high and low it shows.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The days of a forecast.
 */
public class Daily implements Serializable {
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return this.data;
    }
}
