/*
 * SQLiteOpenHelper for the chat database. onCreate builds the message history table and the
 * conversation list table; both have an autoincrement _id and carry the pair chat_my_id,
 * chat_you_id. onUpgrade leaves existing tables as they are.
 */
package com.brabeno.jallatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatDB extends SQLiteOpenHelper {

	/**
	 * 聊天数据库（chat.db）：chatMessage 存每条聊天记录，chatUser 存聊天列表的每一项
	 */
	public ChatDB(Context context, String name, int version) {
		// Passes a null CursorFactory, so the default cursors are used.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 聊天记录：is_myoryou 为 "1" 我发的，"2" 对方发的；message 带类型前缀
		String sql_create_tb_message = "CREATE TABLE if not exists chatMessage(_id integer primary key autoincrement,"
				+ "chat_my_id varchar(50),"
				+ "chat_you_id varchar(50),"
				+ "message text,"
				+ "chat_time varchar(30),"
				+ "is_myoryou varchar(5))";
		// 聊天列表：每个 (chat_my_id, chat_you_id) 一项，message 为最后一条消息的摘要
		String sql_create_tb_user = "CREATE TABLE if not exists chatUser(_id integer primary key autoincrement,"
				+ "chat_my_id varchar(50),"
				+ "chat_you_id varchar(50),"
				+ "message text,"
				+ "chat_time varchar(30),"
				+ "nickname varchar(50))";
		// IF NOT EXISTS makes these statements do nothing when the tables are already present.
		db.execSQL(sql_create_tb_message);
		db.execSQL(sql_create_tb_user);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
