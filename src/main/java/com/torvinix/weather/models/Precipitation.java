/*
 * Lists the precipitation units, each carrying a fixed code string. getList turns each constant,
 * in declaration order, into its display label through WeatherUtils.
 */
package com.torvinix.weather.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeatherUtils;

public enum Precipitation {
    mm("mm"),
    in("in");

    /**
     * The code string equals the constant's name.
     */
    public String value;

    Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> returnList = new ArrayList<String>();
        for (Precipitation type : Precipitation.values()) {
            returnList.add(WeatherUtils.getPrecipitationUnit(context, type));
        }
        return returnList;
    }

    public String getValue() {
        return this.value;
    }
}
