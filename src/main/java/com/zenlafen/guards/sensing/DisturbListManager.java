/*
 * Keeps one user's disturb list in a static in-memory list loaded from DisturbDao. add and remove
 * are mirrored into the database and ChatSync on background threads. getInstance reloads the list
 * whenever the username differs from the loaded one. The static contains answers from whichever
 * list was loaded last, and from an empty list before the first getInstance.
 */
package com.zenlafen.guards.sensing;

import android.content.Context;
import android.text.TextUtils;

import com.zenlafen.guards.db.ChatSync;
import com.zenlafen.guards.db.DisturbDao;
import com.zenlafen.guards.tools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DisturbListManager {
    private static DisturbListManager instance;
    static List<String> disturbList = new ArrayList<>();

    private static String tag = "UnDisturbUtil";

    /** The user whose list is in memory. */
    private static String listUser;

    /**
     * 首次调用及换用户时由数据库中查出该用户的所有勿扰列表
     */
    public static DisturbListManager getInstance(Context context, String username){
        // TextUtils.equals treats two nulls as equal, so a null username is cached like any other.
        if(instance == null || !TextUtils.equals(username, listUser)){
            instance = new DisturbListManager();
            listUser = username;
            disturbList = DisturbDao.getDisturbList(context, username);
        }
        return instance;
    }

    public static boolean contains(String target){
        DebugLog.logKeyValue(tag,""+disturbList.contains(target));
        return disturbList.contains(target);
    }

    public void remove(final Context context, final String account, final String target){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Memory is updated first, so contains returns false before the database write
                // finishes. List.remove drops only the first occurrence.
                disturbList.remove(target);
                DisturbDao.removeDisturb(context, account, target);
                ChatSync.updateDisturb(context, target, account, 0);
            }
        }).start();
    }

    public void add(final Context context, final String account, final String target){
        new Thread(new Runnable() {
            @Override
            public void run() {
                DisturbDao.addDisturb(context, account, target);
                ChatSync.updateDisturb(context, target, account, 1);
                // The target is added to memory only after the database and sync calls return, so
                // contains stays false until then. Duplicates are not checked.
                disturbList.add(target);
            }
        }).start();
    }
}
