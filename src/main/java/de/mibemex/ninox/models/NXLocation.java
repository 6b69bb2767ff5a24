package de.mibemex.ninox.models;

/**
 * A saved location the page hands to the map: its title and position in degrees.
 */
public class NXLocation {
    public double latitude;
    public double longitude;
    public String title;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
