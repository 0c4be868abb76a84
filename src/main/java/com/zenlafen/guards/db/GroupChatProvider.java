/*
 * Exposes the groupchat table through a content provider: whole-table URIs (code 1) and single-row
 * URIs ending in a numeric id (code 2) are turned into SQL on the DatabaseHelper opened in
 * onCreate. Every insert, update and delete ends in scheduleNotify, which throttles notifyChange
 * on contentUri using a Handler and the shared counters below. Each insert also mirrors the
 * message into RecentChatProvider. updateRecentChat looks up the current user's entry for the
 * target group and either updates it or creates one. Along the way it works out the unread count,
 * the @-mention flag and the disturb setting.
 */
package com.zenlafen.guards.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zenlafen.guards.app.GuardsAPP;
import com.zenlafen.guards.sensing.DisturbListManager;
import com.zenlafen.guards.tools.DebugLog;

public class GroupChatProvider extends ContentProvider {

	/** 定义URI */
	public static final Uri contentUri = Uri
			.parse("content://com.guards.android.provider.groupchat/groupchat");

	/** Uri匹配 */
	private static final UriMatcher uriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Code 1 is the whole table and code 2 a single row; # matches only digits, so
		// groupchat/42 is code 2 and groupchat/abc matches nothing.
		uriMatcher.addURI("com.guards.android.provider.groupchat",
				"groupchat", 1); // 匹配所有的groupchat
		uriMatcher.addURI("com.guards.android.provider.groupchat",
				"groupchat/#", 2); // 匹配单个的groupchat
	}

	/** 数据库帮助类 */
	private SQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		// Every data method below reads dbHelper, so the provider can serve requests only after
		// the system has called onCreate.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** 获取指定Uri的类型 */
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.guards.groupchat";
		case 2:
			return "vnd.android.cursor.item/vnd.guards.groupchat";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	/** 删除指定Uri的数据 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case 1:// 匹配所有的数据
			count = writeDb.delete("groupchat", selection,
					selectionArgs);
			break;
		case 2:// 匹配单行的数据
			// For groupchat/42 the path segments are [groupchat, 42], so the where clause is
			// _id=42; the caller's selection is dropped while selectionArgs are still passed.
			count = writeDb.delete("groupchat", "_id"
					+ "=" + uri.getPathSegments().get(1), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		scheduleNotify();
		return count;
	}

	/** 插入数据 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// 因为所有的数据都在同一张表中，这里我们仅匹配所有行的Uri
		if (uriMatcher.match(uri) != 1) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}
		// 创建一个新的ContentValues对象
		ContentValues v;
		if (values != null) {
			// Copying leaves the caller's ContentValues untouched.
			v = new ContentValues(values);
		} else {
			v = new ContentValues();
		}
		SQLiteDatabase writeDb = dbHelper.getWritableDatabase();

		// 将数据插入表中，获取新插入行的ID
		long rowsId = writeDb.insert("groupchat", null,
				v);

		// 创建一个URI返回给调用者
		Uri url = ContentUris.withAppendedId(contentUri, rowsId);
		// SQLiteDatabase.insert returns -1 on failure, in which case the returned URI ends in /-1;
		// the notification and the recent-chat update still run.
		scheduleNotify();
		// The original values, not the copy v, feed the recent-chat update, which reads toGroup,
		// msg_from, msg_type, time and the other message fields from them.
		updateRecentChat(values);
		return url;
	}

	/** 查询数据 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();


		int match = uriMatcher.match(uri);
		switch (match) {
		case 1:// 匹配所有的数据
			// The table is aliased main_result, so caller selections may qualify columns as
			// main_result.column.
			qb.setTables("groupchat" + " main_result");
			break;
		case 2:// 匹配单行的数据
			qb.setTables("groupchat" + " main_result");
			qb.appendWhere("_id" + "=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		// 如果没有指定排序，则使用默认的
		String orderBy;
		// Whole-table queries with an empty sortOrder get null, leaving row order to SQLite;
		// single-row queries pass sortOrder through unchanged.
		if (!TextUtils.isEmpty(sortOrder)
				|| match != 1) {
			orderBy = sortOrder;
		} else {
			orderBy = null;
		}

		SQLiteDatabase rdb = dbHelper.getReadableDatabase();
		Cursor c = qb.query(rdb, projection, selection, selectionArgs, null,
				null, orderBy);

		// 让cursor监听该Uri的数据变化
		if (c == null) {
			DebugLog.logKeyValue("GroupChatProvider","query: failed");
		} else {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	/** 更新数据 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = uriMatcher.match(uri);
		int result;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (match) {
		case 1:
			result = db.update("groupchat", values,
					selection, selectionArgs);
			break;
		case 2:
			// The # pattern guarantees digits, so parseLong throws only when the id overflows a
			// long.
			long id = Long.parseLong(uri.getPathSegments().get(1));
			result = db.update("groupchat", values,
					"_id" + "=" + id, selectionArgs);
			break;
		default:
			throw new UnsupportedOperationException("Cannot update URL: " + uri);
		}
		scheduleNotify();
		return result;
	}

	/**
	 * 管理更新通知
	 */
	private Handler handler = new Handler();
	/**
	 * Runs either directly on the calling thread or posted to handler, whose Looper is that of the
	 * thread that constructed this provider.
	 */
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			getContext().getContentResolver().notifyChange(contentUri, null);
		}
	};

	/**
	 * Throttling state shared by scheduleNotify and its tick runnable; lastNotifyTime changes only
	 * when a notification is sent at once.
	 */
	long lastNotifyTime = 0;
	int notifyCount = 0;
	boolean notifyReady = true;

	/**
	 * Any pending deferred notification is cancelled first. A call within 500 ms of the last
	 * immediate notification, while notifyCount is under 500, posts the notification 400 ms later;
	 * each such call restarts that delay. If no tick is pending, it also posts a tick that adds
	 * 200 to notifyCount after 200 ms. Otherwise the count is reset, the time recorded and
	 * notifyChange runs at once. Example: calls at 0, 100 and 250 ms notify at 0, tick at 300
	 * (count 200), and move the delayed notification from 500 to 650 ms.
	 */
	private void scheduleNotify() {
		handler.removeCallbacks(notifyRunnable);
		long now = System.currentTimeMillis();
		// 如果更新事件太频繁了，则将它们放在一起处理。
		if (notifyCount < 500 && now < lastNotifyTime + 500) {
			// 每200毫秒累加一次计数，延迟发送通知
			if (notifyReady) {
				notifyReady = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyCount += 200;
						notifyReady = true;
					}
				}, 200);
			}
			handler.postDelayed(notifyRunnable, 400);
		} else {
			// 重置计数
			notifyCount = 0;
			lastNotifyTime = now;
			// 立即通知
			notifyRunnable.run();
		}
	}

	/** 将群聊消息同步到最近会话表 */
	private synchronized void updateRecentChat(ContentValues values) {
		// Synchronized on the provider, so two inserts passing through here cannot both find no
		// recent entry for a group and both create one.
		String toGroup = values.getAsString("toGroup");
		ContentResolver contentResolver = getContext().getContentResolver();
		Cursor cursor = contentResolver.query(RecentChatProvider.contentUri, null, "myaccount =? and fromaccount =?",
				new String[]{GuardsAPP.userName, toGroup}, null);
		// A null cursor means the lookup failed; the message stays stored but no recent-chat row
		// is touched.
		if (cursor == null) return;

		// Only the first matching row is read, while the later update applies to every row for
		// this account and group.
		if (cursor.moveToFirst()) {
			updateExistingRecent(values, cursor, toGroup);
		} else {
			insertRecentChat(values, toGroup);
		}
		cursor.close();
	}

	/** 更新已存在的最近会话记录 */
	private void updateExistingRecent(ContentValues values, Cursor cursor, String toGroup) {
		long time = cursor.getLong(cursor.getColumnIndex("time"));
		int count = 0;

		// Messages to the group that is open keep an unread count of 0.
		if (!values.getAsString("toGroup").equals(GuardsAPP.currentGroupId)) {
			count = cursor.getInt(cursor.getColumnIndex("unreadcount"));
			// Example: a stored count of 3 with stored time 1000 and an incoming unread message
			// (msg_from 1, is_read 0) at time 2000 gives 4; at time 1000 the count stays 3.
			if (values.getAsInteger("msg_from") == 1
					&& values.getAsInteger("is_read") == 0
					&& values.getAsLong("time") > time) {
				count++;
			}
		}
		ContentValues contentValues = new ContentValues();
		String from_name = values.getAsString("msg_from_name");
		String msg = values.getAsString("msg");

		contentValues.put("nick", from_name);
		contentValues.put("msg", msg);

		int msg_type = values.getAsInteger("msg_type");
		String msg2 = values.getAsString("msg_tow");
		DebugLog.logKeyValue("GroupChatProvider","msg2 = " + msg2);

		contentValues.put("type", msg_type);

		// A text message mentioning me sets the flag; ChatSync.clearUnreadCount clears it when the chat is opened.
		if (msg_type == 0 && msg2 != null && msg2.contains("@"+ GuardsAPP.getUserName(getContext()))) {
			// The flag is only ever set to 1 here; since the column is not put otherwise, an
			// existing 1 survives a later message without a mention.
			contentValues.put("flag",1);
		}

		contentValues.put("time", values.getAsString("time"));
		contentValues.put("unreadcount", count);
		contentValues.put("msgstatus", values.getAsInteger("msg_status"));
		// Matches the row looked up in updateRecentChat: the current user's entry for this group.
		getContext().getContentResolver().update(RecentChatProvider.contentUri,
				contentValues, "myaccount =? and fromaccount =?", new String[]{GuardsAPP.userName, toGroup});
	}

	/** 新增一条最近会话记录 */
	private void insertRecentChat(ContentValues values, String toGroup) {
		int count = 0;
		// A new recent entry starts at 1 unread only for msg_from == 1 outside the open
		// group; is_read is not checked here.
		if (values.getAsInteger("msg_from") == 1) {
			if (!values.getAsString("toGroup").equals(GuardsAPP.currentGroupId)) {
				count = 1;
			}
		}
		String from_name = values.getAsString("msg_from_name");
		String group_name = values.getAsString("group_name");

		ContentValues contentValues = new ContentValues();
		String msg = values.getAsString("msg");
		contentValues.put("nick", from_name);
		contentValues.put("msg", msg);
		// The new row's myaccount comes from the message values, while the lookup and update in
		// updateRecentChat match on GuardsAPP.userName.
		contentValues.put("myaccount", values.getAsString("myaccount"));
		// The group id is stored as fromaccount and the group name as fromname; fromaccount is the
		// column updateRecentChat matches on to find this row again.
		contentValues.put("fromaccount", values.getAsString("toGroup"));
		contentValues.put("fromname", group_name);

		int msg_type = values.getAsInteger("msg_type");
		String msg2 = values.getAsString("msg_tow");

		contentValues.put("type", msg_type);

		// 文本消息中@了自己时置标记
		if (msg_type == 0 && msg2 != null && msg2.contains("@"+ GuardsAPP.getUserName(getContext()))) {
			contentValues.put("flag",1);
		}else{
			// Unlike the update path, a new row always gets an explicit flag of 0 or 1.
			contentValues.put("flag",0);
		}

		contentValues.put("time", values.getAsString("time"));
		contentValues.put("unreadcount", count);
		contentValues.put("msgstatus", values.getAsInteger("msg_status"));
		// getInstance is called with the message's account before the static contains check; its
		// return value is not kept.
		DisturbListManager.getInstance(getContext(), values.getAsString("myaccount"));
		boolean isContain = DisturbListManager.contains(values.getAsString("toGroup"));
		// disturb is set only when the entry is created; updateExistingRecent never changes it.
		contentValues.put("disturb", isContain ? 1 : 0);
		getContext().getContentResolver().insert(RecentChatProvider.contentUri,
				contentValues);
	}
}
