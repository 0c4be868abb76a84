/*
 * Plain mutable holder of fifteen public values: eight strings, six ints and one long. Each getter
 * and setter reads or writes its field directly, so field access and accessors are
 * interchangeable. Nothing checks the fields or ties them together. toString renders every field,
 * with string values in single quotes.
 */
package com.zenlafen.guards.model;

public class ChatCursorModel {
    public int _ID;
    /**
     * String fields start as empty strings, so a fresh object returns "" rather than null until a
     * setter stores null.
     */
    public String MYACCOUNT = "";
    public String TO_GROUP_ID = "";
    public String TOACCOUNT = "";
    public String MSG_FROM_NAME = "";
    public String MSG_FROM_ACCOUNT = "";
    public String MSG = "";
    public String MSG_TWO = "";
    /**
     * Starts at -1. The other ints and the long start at 0, with MSG_FROM set explicitly and the
     * rest by Java's default.
     */
    public int MSG_TYPE = -1;
    public int MSG_FROM = 0;
    /**
     * A long, unlike the other numeric fields, so it can hold values beyond the int range.
     */
    public long TIME;
    public int IS_READ;
    public int MSG_STATUS;
    public String PWD = "";
    public int COUNTTIME;

    /**
     * No-argument constructor; every field keeps its declared default.
     */
    public ChatCursorModel() {
    }

    public int get_ID() {
        return this._ID;
    }

    /**
     * Setters store the value as given, including null or negative numbers, with no checks.
     */
    public void set_ID(int _ID) {
        this._ID = _ID;
    }

    public String getMYACCOUNT() {
        return this.MYACCOUNT;
    }

    public void setMYACCOUNT(String MYACCOUNT) {
        this.MYACCOUNT = MYACCOUNT;
    }

    public String getTO_GROUP_ID() {
        return this.TO_GROUP_ID;
    }

    public void setTO_GROUP_ID(String TO_GROUP_ID) {
        this.TO_GROUP_ID = TO_GROUP_ID;
    }

    public String getTOACCOUNT() {
        return this.TOACCOUNT;
    }

    public void setTOACCOUNT(String TOACCOUNT) {
        this.TOACCOUNT = TOACCOUNT;
    }

    public String getMSG_FROM_NAME() {
        return this.MSG_FROM_NAME;
    }

    public void setMSG_FROM_NAME(String MSG_FROM_NAME) {
        this.MSG_FROM_NAME = MSG_FROM_NAME;
    }

    public String getMSG_FROM_ACCOUNT() {
        return this.MSG_FROM_ACCOUNT;
    }

    public void setMSG_FROM_ACCOUNT(String MSG_FROM_ACCOUNT) {
        this.MSG_FROM_ACCOUNT = MSG_FROM_ACCOUNT;
    }

    public String getMSG() {
        return this.MSG;
    }

    public void setMSG(String MSG) {
        this.MSG = MSG;
    }

    public String getMSG_TWO() {
        return this.MSG_TWO;
    }

    public void setMSG_TWO(String MSG_TWO) {
        this.MSG_TWO = MSG_TWO;
    }

    public int getMSG_TYPE() {
        return this.MSG_TYPE;
    }

    public void setMSG_TYPE(int MSG_TYPE) {
        this.MSG_TYPE = MSG_TYPE;
    }

    public int getMSG_FROM() {
        return this.MSG_FROM;
    }

    public void setMSG_FROM(int MSG_FROM) {
        this.MSG_FROM = MSG_FROM;
    }

    /**
     * Returns the stored long unchanged; no unit conversion happens here.
     */
    public long getTIME() {
        return this.TIME;
    }

    public void setTIME(long TIME) {
        this.TIME = TIME;
    }

    public int getIS_READ() {
        return this.IS_READ;
    }

    public void setIS_READ(int IS_READ) {
        this.IS_READ = IS_READ;
    }

    public int getMSG_STATUS() {
        return this.MSG_STATUS;
    }

    public void setMSG_STATUS(int MSG_STATUS) {
        this.MSG_STATUS = MSG_STATUS;
    }

    public String getPWD() {
        return this.PWD;
    }

    public void setPWD(String PWD) {
        this.PWD = PWD;
    }

    public int getCOUNTTIME() {
        return this.COUNTTIME;
    }

    public void setCOUNTTIME(int COUNTTIME) {
        this.COUNTTIME = COUNTTIME;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null string field prints as null inside its quotes.
        return "ChatCursorModel{_ID=" + this._ID + ", MYACCOUNT=\'" + this.MYACCOUNT + '\'' + ", TO_GROUP_ID=\'" + this.TO_GROUP_ID + '\'' + ", TOACCOUNT=\'" + this.TOACCOUNT + '\'' + ", MSG_FROM_NAME=\'" + this.MSG_FROM_NAME + '\'' + ", MSG_FROM_ACCOUNT=\'" + this.MSG_FROM_ACCOUNT + '\'' + ", MSG=\'" + this.MSG + '\'' + ", MSG_TWO=\'" + this.MSG_TWO + '\'' + ", MSG_TYPE=" + this.MSG_TYPE + ", MSG_FROM=" + this.MSG_FROM + ", TIME=" + this.TIME + ", IS_READ=" + this.IS_READ + ", MSG_STATUS=" + this.MSG_STATUS + ", PWD=\'" + this.PWD + '\'' + ", COUNTTIME=" + this.COUNTTIME + '}';
    }
}
