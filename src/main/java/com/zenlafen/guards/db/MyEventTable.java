/*
 * Keeps per-account event records (address, time string, event id) in the myEvents table of
 * security.db. Each method builds its own DatabaseHelper, opens the database, runs one insert,
 * query or delete, and closes it before returning.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.MyEventModel;

import java.util.ArrayList;
import java.util.List;

public class MyEventTable {

    /**
     *创建myEvents表
     * @param db
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "myEvents"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "myAccount" + " VARCHAR," + "address"
                + " TEXT," + "time"
                + " VARCHAR," + "eventId"
                + " VARCHAR" + ");");
    }

    /**
     * 插入一个事件
     * @param context
     * @param myAccount
     * @param eventId
     * @param address
     * @param timeStamp
     */
    public static void insertEvent(Context context, String myAccount, String eventId, String address, String timeStamp) {
        ContentValues values = new ContentValues();
        values.put("myAccount", myAccount);
        values.put("address", address);
        values.put("time", timeStamp);
        values.put("eventId", eventId);
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The row id or -1 returned by insert is ignored, and nothing enforces uniqueness, so the
        // same eventId can be stored more than once.
        db.insert("myEvents", null, values);
        db.close();
    }

    /**
     * 查询所有未消除的事件
     * @param context
     * @return
     */
    public static List<MyEventModel> queryEvents(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the signed-in user's rows are returned, ordered by time as text: "9" sorts above
        // "10" in descending order, so this matches numeric order only for equal-length
        // timestamps.
        Cursor cursor = db.query("myEvents", null, "myAccount = ?",
                new String[]{GuardsAPP.getUserName(context)}, null, null, "time desc");
        List<MyEventModel> list  = new ArrayList<>();
        // Each row becomes one MyEventModel; no matching rows gives an empty list, not null.
        while (cursor.moveToNext()) {
            MyEventModel model = new MyEventModel();
            model.setMyAccount(cursor.getString(cursor.getColumnIndex("myAccount")));
            model.setMyAddress(cursor.getString(cursor.getColumnIndex("address")));
            model.setMyEventId(cursor.getString(cursor.getColumnIndex("eventId")));
            model.setTime(cursor.getString(cursor.getColumnIndex("time")));
            list.add(model);
        }
        if (cursor != null) {
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * 消除异常
     * @param context
     * @param eventId 事件ID
     * @return
     */
    public static int deleteEvent(Context context, String eventId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every row with this eventId is removed, whatever the account.
        int result = db.delete("myEvents", "eventId = ?", new String[]{eventId});
        db.close();
        // The count of removed rows, 0 when no row has this eventId.
        return result;
    }
}
