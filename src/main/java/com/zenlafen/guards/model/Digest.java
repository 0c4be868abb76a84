package com.zenlafen.guards.model;

import java.io.Serializable;

/**
 * Help-event summary shown by DigestAdapter. time must be numeric text there, and isEnd 1 means
 * ended. Serializable, so it can go into an Intent extra.
 */
public class Digest implements Serializable {
    private String userName;
    private String nickName;
    private String eventId;
    private String address;
    private String time;
    private String latitude;
    private String longitude;
    private int isEnd;

    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public String getEventId() { return eventId; }
    public String getAddress() { return address; }
    public String getTime() { return time; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public int getIsEnd() { return isEnd; }
}
