/*
 * Defines the groupchat table and wraps its common operations. createTable builds the schema when
 * the database is created. insertMessage packs one message into ContentValues and sends it through
 * GroupChatProvider, which also refreshes the recent-chat entry. markAsRead sets is_read on one
 * message URI, and cursorToModel copies one cursor row into a ChatCursorModel. formatMessage is
 * inherited from MessageFormatter.
 */
package com.zenlafen.guards.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zenlafen.guards.model.ChatCursorModel;
import com.zenlafen.guards.ui.activity.GroupChatActivity;

/**
 * 群聊到数据库
 */

public class GroupChatTable extends MessageFormatter{

	public static void createTable(SQLiteDatabase db) {
		// time is a VARCHAR column although insertMessage puts a long; cursorToModel parses it
		// back with Long.parseLong.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "groupchat"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+  "myaccount" +" VARCHAR,"
				+  "toGroup"    +" VARCHAR,"
				+  "msg_from_account"+" VARCHAR,"
				+  "counttime"+" INTEGER,"
				+ "msg_from_name" + " VARCHAR,"
				+ "msg" + " TEXT,"
				+ "msg_tow" + " VARCHAR,"
				+ "msg_type" + " INTEGER,"
				+ "msg_from" + " INTEGER,"
				+ "time" + " VARCHAR,"
				+ "msg_status" + " INTEGER,"
				+ "pwd" + " VARCHAR,"
				+ "is_read" + " INTEGER);");
	}

	/**
	 * Lists all 14 schema columns, with counttime moved to the end.
	 */
	public static String[] getColumnNames(){
		return new String[]{"_id", "myaccount","toGroup", "msg_from_account",
				"msg_from_name","msg", "msg_tow", "msg_type",
				"msg_from", "time", "msg_status", "pwd", "is_read", "counttime"};
	}

	public static Uri insertMessage(Context context, String myAccount, String toGroup,
							 String msg_from_name,String msg_from_account, String message,String msg_tow,
							 String countTime, int msgtype, int msgFrom, int msgStatus, String pwd, int isRead, long time ){
		ContentValues values = new ContentValues();
		values.put("myaccount", myAccount);
		values.put("toGroup", toGroup);
		values.put("msg_from_name", msg_from_name);
		values.put("msg_from_account", msg_from_account);
		values.put("msg", message);
		values.put("msg_tow", msg_tow);
		values.put("msg_type", msgtype);
		values.put("msg_from", msgFrom);
		values.put("msg_status", msgStatus);
		values.put("pwd", pwd);
		values.put("is_read", isRead);
		values.put("time", time);
		// An empty countTime leaves counttime NULL; otherwise it must parse as an int, e.g. "15"
		// stores 15 while "1.5" throws NumberFormatException, and a null countTime throws on
		// isEmpty.
		if(!countTime.isEmpty()){
			values.put("counttime", Integer.parseInt(countTime));
		}

		// For msgFrom 0 the static GroupChatActivity.firstLoad flag is set before the row is
		// written.
		if(msgFrom == 0){
			GroupChatActivity.firstLoad = true;
		}

		// Writing through the provider rather than the database also updates the recent-chat entry
		// and schedules change notifications; the returned URI ends in the new row id.
		return context.getContentResolver().insert(GroupChatProvider.contentUri, values);
	}

	/**
	 * msgUri should be a single-row URI like the one insertMessage returns, e.g. .../groupchat/42,
	 * which updates only _id 42; the whole-table URI would mark every row read.
	 */
	public static void markAsRead(Context context, String msgUri){

		Uri uri = Uri.parse(msgUri);
		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		context.getContentResolver().update(uri, values, null, null);
	}
	/**
	 * 将查询的数据库数据转换成model
	 * @param cursor
	 * @param position 记录位置
	 * @param needClose 是否执行关闭游标
	 * @return
	 */
	public static ChatCursorModel cursorToModel(Cursor cursor, int position, boolean needClose){
		// A null cursor or an out-of-range position yields a model with default fields; with
		// needClose set, the cursor is closed even when the move failed.
		ChatCursorModel model = new ChatCursorModel();
		if(cursor != null){
			if(cursor.moveToPosition(position)){
				int _ID;// 自动编号
				String MYACCOUNT;// 自己的账号
				String TO_GROUP_ID;//发送到那个群ID
				String MSG_FROM_ACCOUNT;//消息发送者账号
				String MSG_FROM_NAME;// 消息发信人昵称
				String MSG;// 消息内容
				String MSG_TWO;// 消息内容 补充  @ 消息
				int MSG_TYPE;// 消息类型： 0:文字； 1:语音; 2:图片
				int MSG_FROM;// 消息来源
				int MSG_STATUS;// 消息状态
				String PWD;// 密码
				long TIME;// 消息产生的时间  (时间戳保存)
				int IS_READ;// 是否已读：0：未读 ；1：已读
				int COUNTTIME;
				_ID = cursor.getInt(cursor.getColumnIndex("_id"));
				COUNTTIME = cursor.getInt(cursor.getColumnIndex("counttime"));
				IS_READ = cursor.getInt(cursor.getColumnIndex("is_read"));
				MSG = cursor.getString(cursor.getColumnIndex("msg"));
				MSG_FROM = cursor.getInt(cursor.getColumnIndex("msg_from"));
				MSG_STATUS = cursor.getInt(cursor.getColumnIndex("msg_status"));
				MSG_TWO = cursor.getString(cursor.getColumnIndex("msg_tow"));
				MSG_TYPE = cursor.getInt(cursor.getColumnIndex("msg_type"));
				PWD = cursor.getString(cursor.getColumnIndex("pwd"));
				// A NULL or non-numeric time throws here, so every stored time must be a decimal
				// number string.
				TIME = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));//时间戳转换成long
				MYACCOUNT = cursor.getString(cursor.getColumnIndex("myaccount"));
				TO_GROUP_ID = cursor.getString(cursor.getColumnIndex("toGroup"));
				MSG_FROM_NAME = cursor.getString(cursor.getColumnIndex("msg_from_name"));
				MSG_FROM_ACCOUNT = cursor.getString(cursor.getColumnIndex("msg_from_account"));

				model.set_ID(_ID);
				model.setCOUNTTIME(COUNTTIME);
				model.setIS_READ(IS_READ);
				model.setMSG(MSG);
				model.setMSG_FROM(MSG_FROM);
				model.setMSG_STATUS(MSG_STATUS);
				model.setMSG_TWO(MSG_TWO);
				model.setMSG_TYPE(MSG_TYPE);
				model.setPWD(PWD);
				model.setTIME(TIME);
				model.setMYACCOUNT(MYACCOUNT);
				model.setTO_GROUP_ID(TO_GROUP_ID);
				model.setMSG_FROM_NAME(MSG_FROM_NAME);
				model.setMSG_FROM_ACCOUNT(MSG_FROM_ACCOUNT);
			}
			
			if(needClose){
				cursor.close();
			}
		}
		return model;
	}
}
