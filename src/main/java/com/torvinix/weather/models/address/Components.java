package com.torvinix.weather.models.address;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One address component of a reverse-geocoding result, e.g. long_name "Canada" with type "country".
 */
public class Components implements Serializable {
    public String long_name;
    public ArrayList<String> types;
}
