/*
 * Reads and writes the teacher table through the given open helper. Each write method opens a
 * writable database, runs one statement and closes the database again. The query leaves the
 * database open and hands its Cursor to the caller, who must close it.
 */
package com.brabeno.jallatix.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabeno.jallatix.database.MySQLiteOpenHelper;

/**
 * database管理器
 * 
 */
public class DataBaseManager {

	private MySQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public DataBaseManager(MySQLiteOpenHelper mHelper) {
		this.mHelper = mHelper;
	}

	/**
	 * 老师插入操作
	 * 
	 * @param values
	 *            值
	 * @return 新插入行的id
	 */
	public long insertTeacher(ContentValues values) {
		mDatabase = mHelper.getWritableDatabase();
		// Passing _id as the null-column hack lets an empty ContentValues still insert a row.
		// SQLite insert returns -1 on error.
		long i = mDatabase.insert("teacher",
				"_id", values);
		mDatabase.close();
		return i;
	}

	// 删除
	public void deleteTeacher(String whereClause, String[] whereArgs) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.delete("teacher", whereClause,
				whereArgs);
		mDatabase.close();
	}

	// 更新
	public void updateTeacher(ContentValues values, String whereClause,
			String[] whereArgs) {
		mDatabase = mHelper.getWritableDatabase();
		mDatabase.update("teacher", values, whereClause,
				whereArgs);
		mDatabase.close();
	}

	// 查询
	public Cursor getTeacherCursor() {
		mDatabase = mHelper.getReadableDatabase();
		Cursor cursor = mDatabase.query("teacher", null,
				null, null, null, null, null);
		return cursor;
	}

}
