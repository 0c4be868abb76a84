package com.zenlafen.guards.model;

/**
 * One stored photo or video as returned by VideoListTable. time is fed to DateFormatter when
 * grouping by day.
 */
public class AblumModel {
    private String path;
    private String time;
    private int type;
    private String address;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
}
