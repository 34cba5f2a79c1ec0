package com.torvinix.weather.models.location;

import java.io.Serializable;

/**
 * Geometry of a place: holds its Location.
 */
public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return this.location;
    }
}
