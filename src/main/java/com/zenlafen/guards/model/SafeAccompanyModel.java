package com.zenlafen.guards.model;

/**
 * Record built locally through setters. myAccout and endTime have setters but no getters.
 * Coordinates are text. The field names myAccout and lontitude are used as they stand. state is an
 * int whose meaning this class does not fix.
 */
public class SafeAccompanyModel {
    private String myAccout;
    private String fromAccout;
    private String fromName;
    private String eventId;
    private String startTime;
    private String endTime;
    private String address;
    private String latitude;
    private String lontitude;
    private int state;

    public void setMyAccout(String myAccout) { this.myAccout = myAccout; }
    public String getFromAccout() { return fromAccout; }
    public void setFromAccout(String fromAccout) { this.fromAccout = fromAccout; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public void setEndTime(String endTime) { this.endTime = endTime; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public String getLontitude() { return lontitude; }
    public void setLontitude(String lontitude) { this.lontitude = lontitude; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
}
