/*
 * Serializable holder for the flags of a weather reply: a list of source names and a units string,
 * each read and set through a plain accessor.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Serializable {
    private ArrayList<String> sources;
    private String units;

    public ArrayList<String> getSources() {
        return this.sources;
    }

    public String getUnits() {
        return this.units;
    }

    public void setSources(ArrayList<String> sources) {
        this.sources = sources;
    }

    public void setUnits(String units) {
        this.units = units;
    }
}
