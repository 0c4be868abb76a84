/*
 * Exposes the table_recentchat table through a content provider that accepts only the whole-table
 * URI. GroupChatProvider queries, inserts and updates rows here as group messages are stored. Each
 * insert, update and delete calls scheduleNotify, which sends notifyChange on contentUri either at
 * once or after a short delay, merging bursts of writes.
 */
package com.zenlafen.guards.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zenlafen.guards.tools.DebugLog;

public class RecentChatProvider extends ContentProvider {
	/** 定义URI */
	public static final Uri contentUri = Uri
			.parse("content://com.guards.android.provider.recentcaht/table_recentchat");

	private Handler handler = new Handler();
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			getContext().getContentResolver().notifyChange(contentUri, null);
		}
	};
	/**
	 * Time of the previous scheduleNotify call, updated on every call whether or not a
	 * notification was sent then.
	 */
	long lastNotifyTime = 0;

	/** Uri匹配 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// There is no per-row pattern, so any URI with an appended id fails to match.
		uriMatcher.addURI("com.guards.android.provider.recentcaht",
				"table_recentchat", 1); // 匹配所有的最近会话
	}

	/** 数据库帮助类 */
	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** 查询数据 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


		int match = uriMatcher.match(uri);
		switch (match) {
		case 1:
			qb.setTables("table_recentchat");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// 如果没有指定排序，则使用默认的
		String orderBy;
		// An empty sortOrder becomes null, leaving row order to SQLite.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		} else {
			orderBy = null;

		}

		SQLiteDatabase rdb = dbHelper.getReadableDatabase();
		Cursor c = qb.query(rdb, projection, selection, selectionArgs, null,
				null, orderBy);

		// 让cursor监听该Uri的数据变化
		if (c == null) {
			DebugLog.logKeyValue("RecentChatProvider","query: failed");
		} else {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.guardstable_recentchat";
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// 保证URI正确
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Cannot inser from URI" + uri);
		}
		// 创建一个新的ContentValues对象
		ContentValues v;
		if (values != null) {
			v = new ContentValues(values);
		} else {
			v = new ContentValues();
		}
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();

		// 将数据插入表中,并获取新行ID
		long rowsId = writeDb.insert("table_recentchat", null, v);

		// 创建一个URI返回给调用者
		Uri url = ContentUris.withAppendedId(contentUri, rowsId);
		// The returned URI carries the new row id, or -1 if the insert failed, but this provider's
		// own matcher rejects such a per-row URI.
		scheduleNotify();
		return url;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Cannot delete from URI" + uri);
		}
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		count = writeDb
				.delete("table_recentchat", selection, selectionArgs);
		scheduleNotify();
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if(uriMatcher.match(uri) != 1){
			throw new IllegalArgumentException("Cannot update from URI" + uri);
		}
		// An SQLException from the update is swallowed, so callers get -1 instead of an exception,
		// and a notification is still scheduled.
		int result = -1;
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		try{
			result = writeDb.update("table_recentchat", values, selection, selectionArgs);
		}catch(SQLException e){
		}
		
		scheduleNotify();
		return result;
	}

	/** 管理更新通知 */
	private void scheduleNotify() {
		// A call more than 500 ms after the previous call notifies at once; otherwise the
		// notification is posted 200 ms later, replacing any earlier posting. Because
		// lastNotifyTime moves on every call, calls at 0, 600, 700 and 800 ms notify at 0, 600 and
		// 1000 ms.
		handler.removeCallbacks(notifyRunnable);
		long now = System.currentTimeMillis();
		// 如果更新事件太频繁了，则将它们放在一起处理。
		if (now > (lastNotifyTime + 500)) {
			notifyRunnable.run();
		} else {
			handler.postDelayed(notifyRunnable, 200);
		}
		lastNotifyTime = now;
	}

}
