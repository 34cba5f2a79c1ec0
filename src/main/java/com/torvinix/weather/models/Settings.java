package com.torvinix.weather.models;

/**
 * The choices of the first-run settings screen, stored as one object under KEY_SETTINGS.
 */
public class Settings {
    public boolean isTemperatureF;
    public boolean isTimeFormat12;
    public boolean isLockScreen;
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
}
