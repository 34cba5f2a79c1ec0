package com.torvinix.weather.models;

/**
 * One bar of the daily temperature chart: the day's low and high, and the scale shared by all bars
 * (progressMax is the height of the scale in degrees, max the temperature at its top).
 */
public class BarChartItem {
    public int progressMax;
    public int tempMin;
    public int tempMax;
    public int min;
    public int max;

    public BarChartItem(int progressMax, int tempMin, int tempMax) {
        this.progressMax = progressMax;
        this.tempMin = tempMin;
        this.tempMax = tempMax;
    }
}
