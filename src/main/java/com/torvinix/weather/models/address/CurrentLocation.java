/*
 * Serializable holder for a list of AddressLocation results, read and replaced through a plain
 * getter and setter.
 */
package com.torvinix.weather.models.address;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentLocation implements Serializable {

    public ArrayList<AddressLocation> results;

    public ArrayList<AddressLocation> getResults() {
        return results;
    }

    public void setResults(ArrayList<AddressLocation> results) {
        this.results = results;
    }
}
