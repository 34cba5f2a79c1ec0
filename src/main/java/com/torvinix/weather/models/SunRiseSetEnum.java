package com.torvinix.weather.models;

/**
 * Where the current time of a place falls within its day.
 */
public enum SunRiseSetEnum {
    MIDNIGHT_TO_SUNRISE,
    SUNRISE_TO_SUNSET,
    SUNSET_TO_MIDNIGHT
}
