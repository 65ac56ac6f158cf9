/*
 * Creates the orderInfo table, which holds one order per row in short text columns keyed by an
 * autoincrement _id. The platform runs onCreate only when the database file is first made, and
 * onUpgrade changes nothing, so a higher version keeps the old schema.
 */
package com.brabeno.jallatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter extends SQLiteOpenHelper {

	/**
	 * 订单信息Table
	 */
	public DBAdapter(Context context, String name,int version) {
		super(context, name, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The "if not exists" clause makes the statement do nothing when the table is already
		// there.
		String sql_create_tb_class = "CREATE TABLE if not exists orderInfo(_id integer primary key autoincrement,"
				+ "nickname varchar(20),"
				+ "addtime varchar(20),"
				+ "course varchar(20),"
				+ "price varchar(20),"
				+ "sum varchar(20),"
				+ "total varchar(20),"
				+ "status varchar(20),"
				+ "last varchar(20),"
				+ "oid varchar(20),"
				+ "trend_last varchar(20),"
				+ "image varchar(100))";
		db.execSQL(sql_create_tb_class);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
