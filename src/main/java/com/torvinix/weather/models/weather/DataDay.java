package com.torvinix.weather.models.weather;

import java.io.Serializable;

/**
 * One day of a forecast.
 * Dark Sky units: time in epoch seconds, temperatures in °F, precipIntensity in inches per hour,
 * pressure in hPa, windSpeed in mph, humidity, cloudCover and precipProbability (text) from 0 to 1.
 * sunriseTime and sunsetTime in epoch seconds, moonPhase the lunation fraction (text), ozone in
 * Dobson units.
 */
public class DataDay implements Serializable {
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    private String precipProbability;
    private String precipType;
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private float uvIndex;
    private double ozone;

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

    public long getSunriseTime() {
        return this.sunriseTime;
    }

    public long getSunsetTime() {
        return this.sunsetTime;
    }

    public String getMoonPhase() {
        return this.moonPhase;
    }

    public double getTemperatureMin() {
        return this.temperatureMin;
    }

    public double getTemperatureMax() {
        return this.temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return this.apparentTemperatureMax;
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

    public double getOzone() {
        return this.ozone;
    }
}
