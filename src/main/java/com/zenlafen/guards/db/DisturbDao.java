/*
 * Keeps, for each local account, a list of other accounts in the unDistublist table. The add,
 * remove and read helpers each open and close their own database connection.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DisturbDao {
    public static void createTable(SQLiteDatabase db){
        // The account pair has no unique constraint. IF NOT EXISTS keeps existing rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS unDistublist (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                +" myAccount VARCHAR," +
                "other_account VARCHAR"+
                ");");
    }

    /**
     * Only other_account is projected, so column 0 is that value. An account with no rows gives an
     * empty list.
     */
    public static List<String> getDisturbList(Context context, String account) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.query("unDistublist", new String[] {"other_account"}, "myAccount =?", new String[] {account}, null,null, null);
        List<String> list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Always inserts, so adding a pair that is already stored keeps a second copy.
     */
    public static void addDisturb(Context context, String myAccount, String otherAccount) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("myAccount", myAccount);
        cv.put("other_account", otherAccount);
        db.insert("unDistublist", null, cv);
        db.close();
    }

    /**
     * Deletes every row of the pair, so any duplicates made by addDisturb are all removed at once.
     */
    public static void removeDisturb(Context context, String myAccount, String otherAccount) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("unDistublist", "other_account =? and myAccount =?", new String[] {otherAccount, myAccount});
        db.close();
    }
}
