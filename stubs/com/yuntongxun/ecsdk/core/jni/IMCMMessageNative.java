/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the native customer-service
 * channel. sendMCMMessage gives each send a serial number and answers "<code>|<serial>" (200
 * accepted, 400 no receiver).
 */
package com.yuntongxun.ecsdk.core.jni;

public class IMCMMessageNative {

	private static int serial;

	public static synchronized String sendMCMMessage(int eventType, String to, String message) {
		if (to == null || to.length() == 0) {
			return "400|0";
		}
		return "200|" + ++serial;
	}
}
