/*
 * Serializable weather snapshot for one place, with current, hourly and daily sections, flags,
 * coordinates, time zone data and the display address. GetDataService sets addressFormatted and
 * updatedTime after parsing and stores the entity under the address key. WeatherNewsDialog later
 * reads offset, timezone, currently and daily from the stored copy.
 */
package com.torvinix.weather.models.weather;

import java.io.Serializable;

public class WeatherEntity implements Serializable {
    private String addressFormatted;
    private Currently currently;
    private Daily daily;
    private Flags flags;
    private Hourly hourly;
    /**
     * Latitude and longitude are kept as strings and start empty, not null.
     */
    private String latitude = "";
    private String longitude = "";
    /**
     * WeatherNewsDialog parses offset with Float.parseFloat as a number of hours, and passes
     * timezone as an ID to TimeZone.getTimeZone.
     */
    private String offset;
    private String timezone;
    /**
     * 0 means the entity was never stamped. GetDataService treats 0 as a fresh server reply and
     * sets the current time in milliseconds, and a nonzero value survives the JSON round trip.
     */
    private long updatedTime = 0;

    public String getAddressFormatted() {
        return this.addressFormatted;
    }

    public Currently getCurrently() {
        return this.currently;
    }

    public Daily getDaily() {
        return this.daily;
    }

    public Flags getFlags() {
        return this.flags;
    }

    public Hourly getHourly() {
        return this.hourly;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getOffset() {
        return this.offset;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public long getUpdatedTime() {
        return this.updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    public void setCurrently(Currently currently) {
        this.currently = currently;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }

    public void setFlags(Flags flags) {
        this.flags = flags;
    }

    public void setHourly(Hourly hourly) {
        this.hourly = hourly;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }
}
