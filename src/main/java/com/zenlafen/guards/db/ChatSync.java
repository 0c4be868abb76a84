/*
 * Defines the recent-chat table and small helpers over it. createTable builds the table on a given
 * database, while the update helpers go through RecentChatProvider's content URI and match rows by
 * local account plus peer account.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ChatSync {
    public static void createTable(SQLiteDatabase db){
        // IF NOT EXISTS makes repeated calls harmless. When an insert omits time, it defaults to
        // SQLite's current timestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS table_recentchat(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "myaccount TEXT,type INTEGER,fromaccount  TEXT,fromname VARCHAR,nick VARCHAR,msg TEXT,msg_belong INTEGER,msgstatus INTEGER,draft TEXT," +
                "disturb INTEGER," +
                "time DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "flag INTEGER,unreadcount INTEGER);");
    }

    /**
     * Sets both unreadcount and flag to zero on every row of this account pair.
     */
    public static void clearUnreadCount(Context context,String myAccount,String fromaccount) {
        ContentValues cv = new ContentValues();
        cv.put("unreadcount", 0);
        cv.put("flag", 0);
        context.getContentResolver().update(RecentChatProvider.contentUri, cv, "myaccount =? and fromaccount =?",new String[]{myAccount,fromaccount});
    }

    /**
     * Projection for queries: every column of the table except msg_belong.
     */
    public static String[] getRecentChatColumns(){
        return new String[] {"_id",
                "nick",
                "myaccount",
                "disturb",
                "type",
                "fromaccount",
                "fromname",
                "msg",
                "msgstatus",
                "draft",
                "time",
                "unreadcount",
                "flag"};
    }
    /**
     * The parameters take fromAccount first, but the selection binds myAccount first.
     */
    public static void updateDisturb(Context context,String fromAccount,String myAccount,int disturb) {
        ContentValues cv = new ContentValues();
        cv.put("disturb", disturb);
        context.getContentResolver().update(RecentChatProvider.contentUri, cv, "myaccount =? and fromaccount =?", new String[]{myAccount, fromAccount});
    }
}
