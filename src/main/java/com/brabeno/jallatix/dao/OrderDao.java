/*
 * Keeps a local copy of orders in the orderInfo table of order.db. add_OInfo writes eleven named
 * columns per order, and the three queries read them back with select * by position, from index 1
 * to 11. Those positions therefore depend on orderInfo keeping the eleven fields, in insert order,
 * after an unread first column. Orders can be listed in full, filtered by status, looked up by
 * oid, or cleared all at once.
 */
package com.brabeno.jallatix.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.database.DBAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单数据库
 */
public class OrderDao {

	private SQLiteDatabase sdb = null;

	private DBAdapter db = null;

	public OrderDao(Context context) {

		db = new DBAdapter(context, "order.db", 1);

	}

	// 查询所有订单
	public List<OrderInfo> search_OInfo() {

		sdb = db.getReadableDatabase();

		// With select *, getString(1) through getString(11) assume the table's second to twelfth
		// columns are nickname through image, in insert order. Column 0 is never read.
		String sql = "select * from orderInfo";

		Cursor cursor = sdb.rawQuery(sql, null);

		List<OrderInfo> list = new ArrayList<OrderInfo>();

		while (cursor.moveToNext()) {

			OrderInfo o = new OrderInfo();

			o.setNickname(cursor.getString(1));
			o.setAddtime(cursor.getString(2));
			o.setCourse(cursor.getString(3));
			o.setPrice(cursor.getString(4));
			o.setSum(cursor.getString(5));
			o.setTotal(cursor.getString(6));
			o.setStatus(cursor.getString(7));
			o.setLast(cursor.getString(8));
			o.setOid(cursor.getString(9));
			o.setTrend_last(cursor.getString(10));
			o.setImage(cursor.getString(11));

			list.add(o);

		}
		cursor.close();

		return list;

	}

	// 添加订单
	public boolean add_OInfo(List<OrderInfo> info) {

		System.out.println(info.size());

		sdb = db.getWritableDatabase();

		String sql = "insert into orderInfo(nickname,addtime,course,price,sum,total,status,last,oid,trend_last,image) values(?,?,?,?,?,?,?,?,?,?,?)";

		// There is one insert per order, outside any transaction, so a failure partway leaves the
		// earlier orders stored. Calling this twice with the same list adds each order twice
		// unless the schema rejects it.
		for (int i = 0; i < info.size(); i++) {
			
			sdb.execSQL(sql,
					new Object[] { info.get(i).getNickname(),
							info.get(i).getAddtime(),
							info.get(i).getCourse(), info.get(i).getPrice(),
							info.get(i).getSum(), info.get(i).getTotal(),
							info.get(i).getStatus(), info.get(i).getLast(),
							info.get(i).getOid(), info.get(i).getTrend_last(),
							info.get(i).getImage() });

		}

		return true;

	}

	// 按状态查询订单
	public List<OrderInfo> search_fenlei(String status) {

		sdb = db.getReadableDatabase();

		// status is matched exactly as a string.
		String sql = "select * from orderInfo where status=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { status });

		List<OrderInfo> list = new ArrayList<OrderInfo>();

		while (cursor.moveToNext()) {

			OrderInfo o = new OrderInfo();

			o.setNickname(cursor.getString(1));
			o.setAddtime(cursor.getString(2));
			o.setCourse(cursor.getString(3));
			o.setPrice(cursor.getString(4));
			o.setSum(cursor.getString(5));
			o.setTotal(cursor.getString(6));
			o.setStatus(cursor.getString(7));
			o.setLast(cursor.getString(8));
			o.setOid(cursor.getString(9));
			o.setTrend_last(cursor.getString(10));
			o.setImage(cursor.getString(11));

			list.add(o);

		}
		cursor.close();

		return list;

	}

	// 按oid查询
	public OrderInfo search_oid(String oid) {

		sdb = db.getReadableDatabase();

		String sql = "select * from orderInfo where oid=?";

		Cursor cursor = sdb.rawQuery(sql, new String[] { oid });

		// This stays null when no row has the oid, so callers must handle a null result.
		OrderInfo o = null;

		// If several rows share the oid, each pass replaces o, so the last row returned wins.
		while (cursor.moveToNext()) {

			o = new OrderInfo();

			o.setNickname(cursor.getString(1));
			o.setAddtime(cursor.getString(2));
			o.setCourse(cursor.getString(3));
			o.setPrice(cursor.getString(4));
			o.setSum(cursor.getString(5));
			o.setTotal(cursor.getString(6));
			o.setStatus(cursor.getString(7));
			o.setLast(cursor.getString(8));
			o.setOid(cursor.getString(9));
			o.setTrend_last(cursor.getString(10));
			o.setImage(cursor.getString(11));

		}
		cursor.close();

		return o;

	}

	// 删除订单
	public boolean del_OInfo() {

		sdb = db.getWritableDatabase();
		// Empties the whole orderInfo table, since this class has no per-order delete.
		sdb.delete("orderInfo", null, null);

		return true;

	}

}
