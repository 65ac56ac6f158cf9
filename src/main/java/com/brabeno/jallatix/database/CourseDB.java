/*
 * SQLiteOpenHelper that creates a single courseTable of text columns on first open and does
 * nothing on upgrade.
 */
package com.brabeno.jallatix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CourseDB extends SQLiteOpenHelper {

	/**
	 * 课程表Table
	 */
	public CourseDB(Context context, String name, int version) {
		// Database name and version come from the caller; the null factory selects the default
		// cursor.
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 全部是文本列，时间存 "yyyy-MM-dd HH:mm"，month 存月份数字的字符串
		String sql_create_tb_course = "CREATE TABLE if not exists courseTable(_id integer primary key autoincrement,"
				+ "begin_time varchar(20),"
				+ "end_time varchar(20),"
				+ "address varchar(100),"
				+ "state varchar(20),"
				+ "course varchar(20),"
				+ "nickname varchar(20),"
				+ "month varchar(20),"
				+ "oid varchar(20),"
				+ "table_id varchar(20))";
		// Runs only when the database file is first created.
		db.execSQL(sql_create_tb_course);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
