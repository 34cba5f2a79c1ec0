/*
 * Lists the pressure units, each with a fixed code string. getList maps every constant, in
 * declaration order, to its localized label through WeatherUtils.
 */
package com.torvinix.weather.models;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.WeatherUtils;

public enum Pressure {
    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mbar("mbar");

    /**
     * The code string matches the constant's name for all four units.
     */
    public String value;

    Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> returnList = new ArrayList<String>();
        for (Pressure type : Pressure.values()) {
            returnList.add(WeatherUtils.getPressureUnit(context, type));
        }
        return returnList;
    }

    public String getValue() {
        return this.value;
    }

}
