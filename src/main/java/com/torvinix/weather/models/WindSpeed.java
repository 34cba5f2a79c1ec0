/*
 * Lists the wind speed units, each holding a fixed code string. getList returns one localized
 * label per constant, in declaration order, from WeatherUtils.
 */
package com.torvinix.weather.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeatherUtils;

public enum WindSpeed {
    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    /**
     * The code string equals the constant's name for each of the five units.
     */
    public String value;

    WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> returnList = new ArrayList<String>();
        for (WindSpeed type : WindSpeed.values()) {
            returnList.add(WeatherUtils.getWindSpeedUnit(context, type));
        }
        return returnList;
    }

    public String getValue() {
        return this.value;
    }
}
