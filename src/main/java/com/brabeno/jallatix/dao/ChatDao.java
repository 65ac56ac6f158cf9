/*
 * Reads and writes two tables of a local chat database: chatMessage holds each stored message, and
 * chatUser holds one summary row per conversation partner with the latest message preview, time
 * and nickname. Every method opens a handle from the helper built in the constructor, keeps it in
 * the shared sdb field, runs one SQL statement or query, and copies each cursor row into a new
 * ChatInfo by column position. is_userInfo lets a caller see whether a conversation row exists
 * before choosing add_userInfo or update_userInfo. The write methods return true once the
 * statement has run, and an SQL error surfaces as an exception instead.
 */
package com.brabeno.jallatix.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.database.ChatDB;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天数据库操作类
 */
public class ChatDao {

	/**
	 * Every method overwrites this with the handle it just opened, and nothing in this class
	 * closes it.
	 */
	private SQLiteDatabase sdb = null;

	private ChatDB db = null;

	public ChatDao(Context context) {

		// Every method below takes its database handle from this one helper for chat.db.
		db = new ChatDB(context, "chat.db", 1);

	}

	// 查询所有聊天记录
	public List<ChatInfo> search_OInfo() {

		sdb = db.getReadableDatabase();

		String sql = "select chat_my_id,chat_you_id,message,chat_time,is_myoryou from chatMessage";

		// The getString indices below follow the order of this select list: 0 my id, 1 partner id,
		// 2 message, 3 time, 4 is_myoryou.
		Cursor cursor = sdb.rawQuery(sql, null);

		List<ChatInfo> list = new ArrayList<ChatInfo>();

		while (cursor.moveToNext()) {

			ChatInfo c = new ChatInfo();
			c.setChat_my_id(cursor.getString(0));
			c.setChat_you_id(cursor.getString(1));
			c.setMessage(cursor.getString(2));
			c.setTime(cursor.getString(3));
			c.setIsMyOrYou(cursor.getString(4));

			list.add(c);

		}
		cursor.close();

		return list;

	}

	// 查询所有聊天界面
	public List<ChatInfo> search_userInfo(String myId) {

		sdb = db.getReadableDatabase();

		String sql = "select chat_you_id,message,chat_time,nickname from chatUser where chat_my_id=?";

		// Only rows owned by myId come back, and chat_my_id is left unset on each result.
		Cursor cursor = sdb.rawQuery(sql, new String[] { myId });

		List<ChatInfo> list = new ArrayList<ChatInfo>();

		while (cursor.moveToNext()) {

			ChatInfo c = new ChatInfo();

			c.setChat_you_id(cursor.getString(0));
			c.setMessage(cursor.getString(1));
			c.setTime(cursor.getString(2));
			c.setNickname(cursor.getString(3));

			list.add(c);

		}
		cursor.close();

		return list;

	}

	// 更新发来消息的人的后面显示的message
	public boolean update_userInfo(ChatInfo info) {

		// The first five characters act as a type prefix and are compared with Tools.Text,
		// Tools.Voice and Tools.Photo, so a message shorter than five characters makes substring
		// throw. Text has its prefix stripped, voice and photo become fixed labels, and any other
		// prefix is stored unchanged. The passed ChatInfo is itself modified.
		if (info.getMessage().substring(0, 5).equals(Tools.Text)) {

			info.setMessage(info.getMessage().substring(5,
					info.getMessage().length()));
		} else if (info.getMessage().substring(0, 5).equals(Tools.Voice)) {

			info.setMessage("[语音]");

		} else if (info.getMessage().substring(0, 5).equals(Tools.Photo)) {

			info.setMessage("[图片]");

		}

		sdb = db.getWritableDatabase();
		// The row is matched only by chat_you_id, so every chatUser row with that partner id is
		// updated, whatever its chat_my_id.
		String sql = "update chatUser set message=?,chat_time=?  where chat_you_id=?";
		sdb.execSQL(sql,
				new Object[] { info.getMessage(), info.getTime(),
						info.getChat_you_id() });

		return true;

	}

	// 聊天界面时插入显示项
	public boolean add_userInfo(ChatInfo info) {
		sdb = db.getWritableDatabase();
		String sql = "insert into chatUser(chat_my_id,chat_you_id,message,chat_time,nickname) values(?,?,?,?,?)";

		sdb.execSQL(sql, new Object[] { info.getChat_my_id(),
				info.getChat_you_id(), info.getMessage(), info.getTime(),
				info.getNickname() });
		return true;
	}

	// 查看该显示项是否存在该数据库

	public int is_userInfo(ChatInfo info) {

		sdb = db.getReadableDatabase();

		String sql = "select chat_you_id from chatUser where chat_my_id=? and chat_you_id=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { info.getChat_my_id(),
				info.getChat_you_id() });

		List<ChatInfo> list = new ArrayList<ChatInfo>();

		while (cursor.moveToNext()) {

			ChatInfo c = new ChatInfo();

			c.setChat_you_id(cursor.getString(0));

			list.add(c);

		}

		// Returns the number of chatUser rows for this pair, 0 when there are none. The list only
		// counts rows, so two duplicate rows give 2.
		int count = 0;

		if (cursor.getCount() == 0) {
			cursor.close();
			return count;
		} else {
			cursor.close();
			return list.size();
		}

	}

	// 查询与这个人的聊天信息
	public List<ChatInfo> search_feilei_OInfo(String my_id, String you_id) {

		sdb = db.getReadableDatabase();

		// There is no ORDER BY, so messages come back in whatever order SQLite returns them.
		String sql = "select chat_my_id,chat_you_id,message,chat_time,is_myoryou from chatMessage where chat_my_id=? and chat_you_id=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { my_id, you_id });

		List<ChatInfo> list = new ArrayList<ChatInfo>();

		while (cursor.moveToNext()) {

			ChatInfo c = new ChatInfo();

			c.setChat_my_id(cursor.getString(0));
			c.setChat_you_id(cursor.getString(1));
			c.setMessage(cursor.getString(2));
			c.setTime(cursor.getString(3));
			c.setIsMyOrYou(cursor.getString(4));

			list.add(c);

		}
		cursor.close();

		return list;

	}

	// 添加聊天记录 存进数据库
	public boolean add_CInfo(ChatInfo info) {

		// This inserts only into chatMessage. The conversation summary in chatUser has to be
		// written separately through add_userInfo or update_userInfo.
		sdb = db.getWritableDatabase();

		String sql = "insert into chatMessage(chat_my_id,chat_you_id,message,chat_time,is_myoryou) values(?,?,?,?,?)";

		sdb.execSQL(
				sql,
				new Object[] { info.getChat_my_id(), info.getChat_you_id(),
						info.getMessage(), info.getTime(), info.getIsMyOrYou() });

		return true;

	}

	// 删除所有聊天界面显示项
	public boolean del_ChatInfo() {

		sdb = db.getWritableDatabase();

		// A null where-clause deletes every chatUser row, while the messages in chatMessage
		// remain.
		sdb.delete("chatUser", null, null); 

		return true; 

	}

	// 删除所有聊天记录
	public boolean del_CInfo() {

		sdb = db.getWritableDatabase(); 

		sdb.delete("chatMessage", null, null);

		return true;

	}
		//按chat_my_id删除聊天记录
			public boolean del_CInfo_forTableId(String tabId) {

				sdb = db.getWritableDatabase();

				 
				// Removes only messages whose chat_my_id equals tabId, and leaves chatUser
				// untouched.
				sdb.delete("chatMessage", "chat_my_id=?", new String[]{tabId});

				return true;
				
	}
	

}
