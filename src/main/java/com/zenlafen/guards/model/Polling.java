package com.zenlafen.guards.model;

/**
 * Poll reply. pollingCallback treats only isSuccess 1 as success and otherwise forwards error.
 */
public class Polling {
    private int isSuccess;
    private String error;
    private boolean contact;
    private boolean event;
    private boolean follow;

    public int getIsSuccess() { return isSuccess; }
    public String getError() { return error; }
    public boolean isContact() { return contact; }
    public boolean isEvent() { return event; }
    public boolean isFollow() { return follow; }
}
