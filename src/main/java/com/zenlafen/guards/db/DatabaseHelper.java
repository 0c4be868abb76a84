/*
 * Opens the SQLite file security.db at version 1 and, when the file is first created, builds its
 * tables by calling createTable on six table classes in turn; onUpgrade is empty, so a version
 * change alters no schema.
 */
package com.zenlafen.guards.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static DatabaseHelper instance = null;

	public DatabaseHelper(Context context) {
		// context：上下文;dbName:数据库名称；factory：用于游标工厂类，一般为null;version：数据库版本号
		super(context, "security.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 安全防护的数据表的创建
		VideoListTable.createTable(db);
		ChatSync.createTable(db);
		GroupChatTable.createTable(db);
		DisturbDao.createTable(db);
		DbInitializer.createTable(db);
		MyEventTable.createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
