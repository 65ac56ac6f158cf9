/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the native customer-service
 * channel. sendMCMMessage gives each send a serial number, holds it as pending and answers
 * "<code>|<serial>" (200 accepted, 400 no receiver). takePending() hands the held sends over, e.g. to
 * a test that answers them through NativeMCMMessageServiceImpl.onMCMMessageServiceCallback.
 */
package com.yuntongxun.ecsdk.core.jni;

import java.util.ArrayList;
import java.util.List;

public class IMCMMessageNative {

	public static class Send {
		public final int eventType;
		public final String to;
		public final String message;
		public final int serialNumber;

		Send(int eventType, String to, String message, int serialNumber) {
			this.eventType = eventType;
			this.to = to;
			this.message = message;
			this.serialNumber = serialNumber;
		}
	}

	private static final List<Send> pending = new ArrayList<Send>();
	private static int serial;

	public static synchronized String sendMCMMessage(int eventType, String to, String message) {
		if (to == null || to.length() == 0) {
			return "400|0";
		}
		Send send = new Send(eventType, to, message, ++serial);
		pending.add(send);
		return "200|" + send.serialNumber;
	}

	public static synchronized List<Send> takePending() {
		List<Send> sends = new ArrayList<Send>(pending);
		pending.clear();
		return sends;
	}
}
