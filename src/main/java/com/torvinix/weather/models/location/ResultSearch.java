package com.torvinix.weather.models.location;

import java.util.ArrayList;

/**
 * Places found by a place search; none when the search found nothing.
 */
public class ResultSearch {
    public ArrayList<Address> results = new ArrayList<>();
}
