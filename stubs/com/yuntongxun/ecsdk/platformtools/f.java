/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): string helper. c() readies text
 * for the native layer: null becomes "" and NUL characters, which end a C string, are removed.
 */
package com.yuntongxun.ecsdk.platformtools;

public class f {

	public static String c(String s) {
		return s == null ? "" : s.replace("\0", "");
	}
}
