/*
 * Reads the phone's contacts through ContactsContract phone rows. It keeps one entry per contact,
 * holding the name and the first number with spaces and dashes removed, and appends the entries to
 * the shared Tools.mData list.
 */
package com.brabeno.jallatix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 读取手机通讯录
 */
public class AccessToTheContactUtil {

	/**
	 * 读出所有联系人放进 Tools.mData，每个联系人一项："name" 姓名，"phone" 第一个电话号码。
	 * 按姓名排序；没有姓名的跳过。没有读通讯录的权限或读不到时 Tools.mData 不变。
	 */
	public static void testReadAllContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = null;
		try {
			// A missing contacts permission surfaces as SecurityException. It is logged and leaves
			// cursor null, which the next check turns into an early return.
			cursor = resolver.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					projection, null, null,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Set<String> ids = new HashSet<String>();
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String phone = cursor.getString(2);
				// 一个联系人有多个号码时只取第一个
				if (name == null || !ids.add(id)) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", name);
				map.put("phone", phone == null ? "" : phone.replace(" ", "")
						.replace("-", ""));
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		// Adds to whatever Tools.mData already holds; nothing here clears it first.
		Tools.mData.addAll(list);
	}
}
