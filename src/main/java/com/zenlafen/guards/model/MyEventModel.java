/*
 * Plain holder of four private strings, all null until set. Each is read and written through a
 * matching getter and setter with no checks.
 */
package com.zenlafen.guards.model;

public class MyEventModel {
  private String myAccount;
  private String myEventId;
  private String myAddress;
  private String time;
  
/**
 * Leaves every field null.
 */
public  MyEventModel(){
	  
  }


public String getMyAccount() {
	return myAccount;
}


public void setMyAccount(String myAccount) {
	this.myAccount = myAccount;
}


public String getMyEventId() {
	return myEventId;
}


public void setMyEventId(String myEventId) {
	this.myEventId = myEventId;
}


public String getMyAddress() {
	return myAddress;
}


public void setMyAddress(String myAddress) {
	this.myAddress = myAddress;
}


public String getTime() {
	return time;
}


public void setTime(String time) {
	this.time = time;
}

  
}
