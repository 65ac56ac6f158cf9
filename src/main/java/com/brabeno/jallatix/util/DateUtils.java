/*
 * Converts between Unix seconds and local-time strings with SimpleDateFormat, creating a new
 * formatter on each call.
 */
package com.brabeno.jallatix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换。服务器和聊天给的时间都是 Unix 秒
 */
public class DateUtils {

	/**
	 * 秒 -> "yyyy-MM-dd HH:mm"，如 0 在 UTC 下是 "1970-01-01 00:00"（按本机时区）
	 */
	public static String getDateToString(long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Multiplies by 1000 because Date takes milliseconds.
		return sdf.format(new Date(seconds * 1000L));
	}

	/**
	 * 聊天消息的时间：秒 -> "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateToStringLong(long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(seconds * 1000L));
	}

	/**
	 * "yyyy-MM-dd HH:mm" -> 毫秒（调用方取前 10 位当秒用），解析不了返回 0
	 */
	public static long getStringToDate(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Returns milliseconds. "1970-01-01 00:00" gives 0 only when the device zone is UTC,
			// and a failed parse also returns 0.
			return sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
