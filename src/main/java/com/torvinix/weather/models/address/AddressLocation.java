package com.torvinix.weather.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reverse-geocoding result: its formatted address and its address components.
 */
public class AddressLocation implements Serializable {
    public ArrayList<Components> address_components;
    public String formatted_address;

    public String getFormatted_address() {
        return this.formatted_address;
    }
}
