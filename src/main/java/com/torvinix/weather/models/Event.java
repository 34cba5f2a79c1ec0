/*
 * Holds the constant that names the event for a change in weather news status.
 */
package com.torvinix.weather.models;

public class Event {
    public static final String WEATHER_NEWS_STATUS_CHANGED = "WEATHER_NEWS_STATUS_CHANGED";
}
