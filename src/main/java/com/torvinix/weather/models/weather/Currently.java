/*
 * Current conditions as read from a forecast. No setter or constructor sets the fields, so values
 * arrive only by deserialization, and callers read them through the getters. DataHour extends this
 * class to add ozone, so each hour in Hourly carries the same fields. The 4x1 widget reads the
 * summary, icon and temperature.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;

/**
 * Current conditions of a forecast.
 * Dark Sky units: time in epoch seconds, temperatures in °F, precipIntensity in inches per hour,
 * pressure in hPa, windSpeed in mph, humidity, cloudCover and precipProbability (text) from 0 to 1.
 */
public class Currently implements Serializable {
    /**
     * This time is in epoch seconds. The hourly cache compares it with a time in seconds, so it
     * must not be mixed with System.currentTimeMillis values.
     */
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    /**
     * This value is kept as text, unlike the other 0-to-1 values, so a caller must parse it before
     * doing any arithmetic with it.
     */
    private String precipProbability;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private float uvIndex;

    public long getTime() {
        return this.time;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getIcon() {
        return this.icon;
    }

    public double getPrecipIntensity() {
        return this.precipIntensity;
    }

    public String getPrecipProbability() {
        return this.precipProbability;
    }

    public String getPrecipType() {
        return this.precipType;
    }

    public double getTemperature() {
        return this.temperature;
    }

    public double getApparentTemperature() {
        return this.apparentTemperature;
    }

    public double getDewPoint() {
        return this.dewPoint;
    }

    public double getHumidity() {
        return this.humidity;
    }

    public double getPressure() {
        return this.pressure;
    }

    public double getWindSpeed() {
        return this.windSpeed;
    }

    public double getWindBearing() {
        return this.windBearing;
    }

    public double getCloudCover() {
        return this.cloudCover;
    }

    public float getUvIndex() {
        return this.uvIndex;
    }
}
