package com.zenlafen.guards.model;

/**
 * Follow record from Result, read-only after Gson parsing. Coordinates stay as text. end maps to
 * the JSON key "end".
 */
public class Follow {
    private String userName;
    private String nickName;
    private String followId;
    private String startTime;
    private String endTime;
    private String address;
    private String latitude;
    private String longitude;
    private boolean end;

    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public String getFollowId() { return followId; }
    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public String getAddress() { return address; }
    public String getLatitude() { return latitude; }
    public String getLongitude() { return longitude; }
    public boolean isEnd() { return end; }
}
