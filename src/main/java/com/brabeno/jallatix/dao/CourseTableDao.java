/*
 * Stores and retrieves course schedule entries in the courseTable table of course.db. The queries
 * map each row into a CourseTable by the position of the nine columns in their select lists, and
 * add_CInfo writes the same nine fields in the same order. For that reason, the select lists, the
 * insert column list and the setter order must change together. Deletion clears either the whole
 * table or only the entries for one table_id.
 */
package com.brabeno.jallatix.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabeno.jallatix.bean.CourseTable;
import com.brabeno.jallatix.database.CourseDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程数据库
 */
public class CourseTableDao {

	private SQLiteDatabase sdb = null;

	private CourseDB db = null;

	public CourseTableDao(Context context) {

		db = new CourseDB(context, "course.db", 1);

	}

	// 查询所有课程
	public List<CourseTable> search_OInfo() {

		sdb = db.getReadableDatabase();

		// The indices below run from 0 for begin_time through 8 for table_id, matching this select
		// list.
		String sql = "select begin_time,end_time,address,state,course,nickname,month,oid,table_id from courseTable";

		Cursor cursor = sdb.rawQuery(sql, null);

		List<CourseTable> list = new ArrayList<CourseTable>();

		while (cursor.moveToNext()) {

			CourseTable c = new CourseTable();

			c.setBegin_time(cursor.getString(0));
			c.setEnd_time(cursor.getString(1));
			c.setAddress(cursor.getString(2));
			c.setState(cursor.getString(3));
			c.setCourse(cursor.getString(4));
			c.setNickname(cursor.getString(5));
			c.setMonth(cursor.getString(6));
			c.setOid(cursor.getString(7));
			c.setTable_id(cursor.getString(8));

			list.add(c);

		}
		cursor.close();

		return list;

	}

	// 按月份查询课程
	public List<CourseTable> search_feilei_OInfo(String month) {

		sdb = db.getReadableDatabase();

		// month is compared as a string, so the caller's format must match exactly what add_CInfo
		// stored.
		String sql = "select begin_time,end_time,address,state,course,nickname,month,oid,table_id from courseTable where month=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { month });

		List<CourseTable> list = new ArrayList<CourseTable>();

		while (cursor.moveToNext()) {

			CourseTable c = new CourseTable();

			c.setBegin_time(cursor.getString(0));
			c.setEnd_time(cursor.getString(1));
			c.setAddress(cursor.getString(2));
			c.setState(cursor.getString(3));
			c.setCourse(cursor.getString(4));
			c.setNickname(cursor.getString(5));
			c.setMonth(cursor.getString(6));
			c.setOid(cursor.getString(7));
			c.setTable_id(cursor.getString(8));

			list.add(c);

		}
		cursor.close();

		return list;

	}

	// 添加课程
	public boolean add_CInfo(List<CourseTable> info) {

		System.out.println(info.size());

		sdb = db.getWritableDatabase();

		String sql = "insert into courseTable(begin_time,end_time,address,state,course,nickname,month,oid,table_id) values(?,?,?,?,?,?,?,?,?)";

		// Each course is inserted as a separate statement with no surrounding transaction, so if
		// one insert throws, the rows before it stay. An empty list inserts nothing and still
		// returns true.
		for (int i = 0; i < info.size(); i++) {
			
			sdb.execSQL(sql,
					new Object[] { info.get(i).getBegin_time(),
							info.get(i).getEnd_time(),
							info.get(i).getAddress(), info.get(i).getState(),
							info.get(i).getCourse(), info.get(i).getNickname(),
							info.get(i).getMonth(), info.get(i).getOid() ,info.get(i).getTable_id()});

		}

		return true;

	}

	// 删除所有课程
	public boolean del_CInfo() {

		sdb = db.getWritableDatabase();
		sdb.delete("courseTable", null, null);

		return true;

	}

//按tableId删除
	public boolean del_CInfo_forTableId(String tabId) {

		sdb = db.getWritableDatabase();

		 
		// Deletes only entries whose table_id equals tabId. For example, "3" removes those rows
		// and leaves all others.
		sdb.delete("courseTable", "table_id=?", new String[]{tabId});

		return true;
		
}
	
}
