package com.zenlafen.guards.model;

/**
 * sex is boxed, so it is null when the reply omits it.
 */
public class User {
    private String userName;
    private String nickName;
    private Integer sex;

    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public Integer getSex() { return sex; }
}
