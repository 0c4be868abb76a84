package com.zenlafen.guards.model;

import java.util.List;

/**
 * Shared reply shape for every request, parsed by ApiCallbacks.parse. Fields missing from the JSON
 * stay null, or 0 for isSuccess, so each caller checks the ones it reads. uploadFile treats
 * isSuccess 1 as success.
 */
public class Result {
    private int isSuccess;
    private String error;
    private String sessionId;
    private User user;
    private List<Contact> contacts;
    private Digest digest;
    private List<Digest> digests;
    private List<Event> events;
    private Follow follow;
    private String followId;
    private List<Location> locations;
    private List<News> news;
    private String eventId;

    public int getIsSuccess() { return isSuccess; }
    public String getError() { return error; }
    public String getSessionId() { return sessionId; }
    public User getUser() { return user; }
    public List<Contact> getContacts() { return contacts; }
    public Digest getDigest() { return digest; }
    public List<Digest> getDigests() { return digests; }
    public List<Event> getEvents() { return events; }
    public Follow getFollow() { return follow; }
    public String getFollowId() { return followId; }
    public List<Location> getLocations() { return locations; }
    public List<News> getNews() { return news; }
    public String getEventId() { return eventId; }
}
