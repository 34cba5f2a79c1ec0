package com.torvinix.weather.models.location;

import java.util.ArrayList;

/**
 * Places found by a place search; results stays null until the first one is added.
 */
public class ResultSearch {
    public ArrayList<Address> results;
}
