package com.torvinix.weather.models.search;

import java.util.List;

/**
 * One cached place search: the search text without diacritics, and the places it found.
 */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
