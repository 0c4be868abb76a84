/*
 * Manages the videolist table of recorded media paths per account. Rows are added with status 0
 * and the current time, and their status is later changed by path. They are read back as
 * AblumModel lists, either by recent time and type or by event id. Every method opens its own
 * DatabaseHelper and closes the database before returning.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.model.AblumModel;

import java.util.ArrayList;
import java.util.List;

/**
 * videolist表的管理
 */
public class VideoListTable {
	/**
	 * 创建videoList表
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {
		// Has no IF NOT EXISTS, so it must run only once, as it does from DatabaseHelper.onCreate
		// when the file is created.
		db.execSQL("CREATE TABLE videolist (_id INTEGER PRIMARY KEY AUTOINCREMENT, myAccount VARCHAR,"+
				"path TEXT,type INTEGER,status INTEGER,eventid INTEGER,istest INTEGER,Latitude VARCHAR,"+
				"address TEXT,Lontitude VARCHAR,time VARCHAR" + ");");
	}

	public static List<AblumModel> queryVideos(Context context, String myAccount, int mode) {
		List<AblumModel> list  = new ArrayList<>();
		DatabaseHelper dbHelper =   new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		// 604800 * 1000 is 604,800,000 ms, seven days, which still fits in an int before it is
		// subtracted from the long time.
		long lastWeek = System.currentTimeMillis() - 604800 * 1000; // 一个星期以前的视频数据
		String sLastWeek = lastWeek + "";
		if (mode == 1) {// 最近一周内 type 大于3 的视频
			// time is a text column and the bound cutoff is text, so they compare by characters,
			// which matches numeric order for equal-length millisecond strings; "3" is compared as
			// a number against the INTEGER type column, and type 3 itself is excluded in both
			// modes.
			cursor =  db.query("videolist", new String[]{"path", "time", "type", "address"}, "myAccount =? and time > ? and type > ?",
					new String[]{myAccount, sLastWeek, "3"}, null, null, "time desc");
		} else {// status 为2 且 type 小于3 的视频
			cursor = db.query("videolist", new String[]{"path", "time", "type", "address"}, "myAccount =? and status =? and type < ?",
					new String[]{myAccount, "2", "3"}, null, null, "time asc");
		}
		if(cursor!=null){
			while(cursor.moveToNext()) {
				//把游标转化成模型
				AblumModel model = new AblumModel();
				// Indexes 0 to 3 follow the projection order path, time, type, address.
				model.setPath(cursor.getString(0));
				model.setTime(cursor.getString(1));
				model.setType(cursor.getInt(2));
				model.setAddress(cursor.getString(3));
				list.add(model);
			}
			cursor.close();
		}
		db.close();
		return list;
	}

	public static List<AblumModel> queryVideosByEvent(Context context, String myAccount, String eventid) {
		List<AblumModel> list  = new ArrayList<>();
		DatabaseHelper dbHelper =   new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Only path and type are read, so the returned models leave time and address unset.
		Cursor cursor = db.query("videolist", new String[]{"path", "type",}, "myAccount =? and eventid = ? ",
				new String[]{myAccount, eventid}, null, null, null);

		while(cursor.moveToNext()) {
			AblumModel model = new AblumModel();
			model.setPath(cursor.getString(0));
			model.setType(cursor.getInt(1));
			list.add(model);
		}
		if(cursor!=null){
			cursor.close();
		}
		db.close();
		return list;
	}

	/**
	 * 添加视频列表
	 * @param context
	 * @param path
	 * @param myAccount
	 * @param type 视频类型
	 * @param istest 未写入数据库
	 */
	public static void addVideo(Context context, String path, String myAccount, int type, int istest) {
		// Rows added without an event get eventid -1.
		insertVideo(context, "-1", path, myAccount, type, istest);
	}
	
	/**
	 *  根据事件（异常）ID插入videolist 表中
	 * @param context
	 * @param eventId
	 * @param path
	 * @param myAccount
	 * @param type  视频类型
	 * @param istest 未写入数据库
	 */
	public static void insertVideo(Context context, String eventId, String path, String myAccount, int type,int istest){
		DatabaseHelper dbHelper =   new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("myAccount",myAccount);
		values.put("path",path);
		values.put("type", type);
		values.put("address",GuardsAPP.address);
		values.put("status", 0);
		// The current time in milliseconds, which queryVideos compares against its one-week
		// cutoff.
		values.put("time", System.currentTimeMillis());
		values.put("eventid",eventId);
		db.insert("videolist",null,values);
		db.close();
	}

	/**
	 * 更新视频状态
	 * @param context
	 * @param path 更新的视频路径
	 * @param status 视频状态
	 */
	public static void updateVideoStatus(Context context, String path, int status) {
		DatabaseHelper dbHelper =   new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Every row with this path gets the new status; an unknown path changes nothing.
		db.update("videolist", values, "path =?", new String[]{path});
		db.close();
	}
}
