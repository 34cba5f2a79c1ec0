/*
 * Serializable place record that holds display text, country, coordinates, an id and two flags.
 * insertLocation wraps a latitude and longitude in a new Geometry and Location, replacing any
 * earlier geometry. insertComponents sets the country and the formatted address in one call. city
 * and country start as empty strings, while formatted_address and geometry stay null until
 * something sets them.
 */
package com.torvinix.weather.models.location;

import java.io.Serializable;

public class Address implements Serializable {
    public String city = "";
    public boolean isCurrentAddress = false;
    public String country = "";
    private String formatted_address;
    private Geometry geometry;
    private int id;
    private boolean isAdView = false;

    public Address() {
    }

    /**
     * Only the text and the ad-view flag are set here; geometry stays null and id stays 0.
     */
    public Address(String formatted_address, boolean isAdView) {
        this.formatted_address = formatted_address;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return this.formatted_address;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    public int getId() {
        return this.id;
    }

    public void insertComponents(String country, String formattedAddress) {
        this.country = country;
        this.formatted_address = formattedAddress;
    }

    public void insertLocation(double lat, double lng) {
        this.geometry = new Geometry(new Location(lat, lng));
    }

    public boolean isAdView() {
        return this.isAdView;
    }

    public void setAdView(boolean isAdView) {
        this.isAdView = isAdView;
    }

    public void setFormatted_address(String formattedAddress) {
        this.formatted_address = formattedAddress;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public void setId(int id) {
        this.id = id;
    }
}
