package com.zenlafen.guards.model;

/**
 * Filled only by Gson. Boxed eventType is null when the reply omits it.
 */
public class Event {
    private Integer eventType;
    private String picture;

    public Integer getEventType() { return eventType; }
    public String getPicture() { return picture; }
}
