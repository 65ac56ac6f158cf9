/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the SDK's internal log
 * (a = error, b = info with a format, d = debug), written to android.util.Log.
 */
package com.yuntongxun.ecsdk.a;

import android.util.Log;

public class c {

	public static void a(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void b(String tag, String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
