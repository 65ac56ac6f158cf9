/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the pending desk sends, keyed by
 * serial number as a string. a(...) registers one; c(key) takes it out (null if none).
 */
package com.yuntongxun.ecsdk.core.e;

import com.yuntongxun.ecsdk.ECManager;
import com.yuntongxun.ecsdk.ECMessage;

import java.util.HashMap;
import java.util.Map;

public class d {

	public static class a {
		public final ECMessage a;
		public final ECManager.OnBaseListener b;

		public a(ECMessage message, ECManager.OnBaseListener listener) {
			a = message;
			b = listener;
		}
	}

	private static final Map<String, a> pending = new HashMap<String, a>();

	public static synchronized void a(String serialNumber, ECMessage message, ECManager.OnBaseListener listener) {
		pending.put(serialNumber, new a(message, listener));
	}

	public static synchronized a c(String serialNumber) {
		return pending.remove(serialNumber);
	}
}
