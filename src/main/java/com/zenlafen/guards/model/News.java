package com.zenlafen.guards.model;

/**
 * News item parsed by Gson. type and time come straight from the reply.
 */
public class News {
    private String title;
    private String image;
    private String url;
    private int type;
    private String time;

    public String getTitle() { return title; }
    public String getImage() { return image; }
    public String getUrl() { return url; }
    public int getType() { return type; }
    public String getTime() { return time; }
}
