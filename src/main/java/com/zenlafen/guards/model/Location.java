package com.zenlafen.guards.model;

/**
 * A user's position from Result. Coordinates are kept as text, not numbers.
 */
public class Location {
    private String userName;
    private String latitude;
    private String longitude;

    public String getUserName() { return userName; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
}
