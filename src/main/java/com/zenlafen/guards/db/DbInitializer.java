/*
 * Stores safe-accompany records in the safeAccompany table of the app's SQLite database. Each
 * method opens its own DatabaseHelper connection and closes it before it finishes, so calls share
 * no handle or state. Only deleteExpiredAccompanies runs off the calling thread. saveFollow writes
 * rows, getAccompanyList reads them back per account newest first, updateSafeAccompanyState
 * changes them by event id, and deleteExpiredAccompanies prunes them by age.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.model.LatLng;
import com.zenlafen.guards.model.SafeAccompanyModel;
import com.zenlafen.guards.tools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DbInitializer {
    public static int STATE_PENDING = 0;
    public static int STATE_DONE = 1;

    /**
     * Every data column is VARCHAR. IF NOT EXISTS leaves an existing table and its rows untouched.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS safeAccompany (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " myAccount VARCHAR,"
                + "fromAccount VARCHAR,"
                + "fromName VARCHAR,"
                + "event_id VARCHAR,"
                + "address VARCHAR,"
                + "state VARCHAR,"
                + "x VARCHAR,"
                + "y VARCHAR,"
                + "end_time VARCHAR,"
                + "start_time VARCHAR);");
    }

    /**
     * Returns one account's rows ordered by start_time descending, or an empty list when there are
     * none.
     */
    public static List<SafeAccompanyModel> getAccompanyList(Context context, String myAccount) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        Cursor cursor = db.query("safeAccompany", null, "myAccount =?", new String[]{myAccount}, null, null, "start_time desc");
        List<SafeAccompanyModel> list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SafeAccompanyModel m = new SafeAccompanyModel();
                // Columns are looked up by name, so this mapping does not depend on the table's
                // column order.
                m.setMyAccout(cursor.getString(cursor.getColumnIndex("myAccount")));
                m.setFromAccout(cursor.getString(cursor.getColumnIndex("fromAccount")));
                m.setFromName(cursor.getString(cursor.getColumnIndex("fromName")));
                m.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
                m.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                m.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                // x holds latitude and y holds longitude, the same way saveFollow and
                // updateSafeAccompanyState write them.
                m.setLatitude(cursor.getString(cursor.getColumnIndex("x")));
                m.setLontitude(cursor.getString(cursor.getColumnIndex("y")));
                // state is read as an int, the type saveFollow and updateSafeAccompanyState put
                // into it.
                m.setState(cursor.getInt(cursor.getColumnIndex("state")));
                m.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
                list.add(m);
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * Returns at once. The delete runs on a new thread with its own connection, so the caller
     * cannot tell when it has finished.
     */
    public static void deleteExpiredAccompanies(final Context context, final String myAccount) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper helper = new DatabaseHelper(context);
                SQLiteDatabase db = helper.getWritableDatabase();
                // The cutoff is now minus 7*24*60*60*1000 = 604,800,000 ms, which still fits in an
                // int. It is turned into a decimal string and compared with start_time.
                String time = "" + (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
                db.delete("safeAccompany", "myAccount =? and start_time <?", new String[]{myAccount, time});
                db.close();
            }
        }).start();
    }

    /**
     * Inserts a new row on every call without checking for duplicates. Saving the same eventId
     * twice gives two rows, and updateSafeAccompanyState changes both.
     */
    public static void saveFollow(Context context, String myAccount, String fromAccount, String fromName, String eventId,
                                           String startTime, String endTime, String address, String latitude, String longitude, int state) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("myAccount", myAccount);
        cv.put("fromAccount", fromAccount);
        cv.put("fromName", fromName);
        cv.put("event_id", eventId);
        cv.put("start_time", startTime);
        cv.put("end_time", endTime);
        cv.put("address", address);
        cv.put("x", latitude);
        cv.put("y", longitude);
        cv.put("state", state);
        db.insert("safeAccompany", null, cv);
        db.close();
    }

    /**
     * Matches by event_id alone, across all accounts. With a null latLng only state changes, and
     * the stored x and y are kept.
     */
    public static void updateSafeAccompanyState(Context context, String eventId, LatLng latLng, int state) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        if (latLng != null) {
            cv.put("x", latLng.latitude);
            cv.put("y", latLng.longitude);
        }
        DebugLog.logPair("SafeAccompanyDb", "updateToend latlng = " + latLng);
        db.update("safeAccompany", cv, "event_id =?", new String[]{eventId});
        db.close();
    }
}
