package com.zenlafen.guards.app;

import android.app.Application;
import android.content.Context;

import com.zenlafen.guards.net.HttpRequests;
import com.zenlafen.guards.tools.PrefsUtil;

/**
 * Process-wide state lives in static fields. app is set in onCreate, so setNickName needs the
 * Application to have been created first.
 */
public class GuardsAPP extends Application {
    private static GuardsAPP app;
    public static String userName = "";
    public static String currentGroupId;
    public static String coordX = "0";
    public static String coordY = "0";
    public static String address = "";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        getUserName(this);
    }

    /**
     * Also refreshes the static userName from preferences, so calling it keeps the field current.
     */
    public static String getUserName(Context context) {
        userName = PrefsUtil.getString(context, "myusername", "");
        return userName;
    }

    public static String getNickName(Context context) {
        return PrefsUtil.getString(context, "mynickname", "");
    }

    public static void setNickName(String nickName) {
        PrefsUtil.putString(app, "mynickname", nickName);
    }

    /**
     * A null address becomes "" because uploadFile sends address as a form parameter.
     */
    public static void setCoordinates(String latitude, String longitude, String addr) {
        coordX = latitude;
        coordY = longitude;
        address = addr == null ? "" : addr;
    }

    /**
     * Copies the stored session into HttpRequests so that requests built later carry it.
     */
    public void reloadSessionId() {
        HttpRequests.sessionId = PrefsUtil.getString(this, "sessionid", "");
    }
}
