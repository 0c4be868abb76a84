package com.zenlafen.guards.model;

/**
 * Contact entry parsed from Result by Gson. Only contact and nick have setters. The other fields
 * are filled by parsing alone.
 */
public class Contact {
    private String contact;
    private String nick;
    private Integer type;
    private String userName;
    private String nickName;

    public String getContact() { return contact; }
    public void setContact(String contact) { this.contact = contact; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public Integer getType() { return type; }
    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
}
