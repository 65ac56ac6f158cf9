/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): handles one native callback on
 * the service's worker thread. Notification events (59-61) go to the service's listener; every other
 * event is the result of a send and goes to the listener held for its serial number.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.a.c;

final class az implements Runnable {

	private final NativeMCMMessageServiceImpl impl;
	private final int eventType;
	private final int state;
	private final String message;
	private final int serialNumber;

	az(NativeMCMMessageServiceImpl impl, int eventType, int state, String message, int serialNumber) {
		this.impl = impl;
		this.eventType = eventType;
		this.state = state;
		this.message = message;
		this.serialNumber = serialNumber;
	}

	public void run() {
		if (eventType < NativeMCMMessageServiceImpl.McmEventType.AgentNoty_NewUserAsk.getCode()) {
			NativeMCMMessageServiceImpl.handleOnSendMcmMessageEvent(impl, state, serialNumber);
		} else if (impl.listener != null) {
			impl.listener.a(eventType, message, state);
		} else {
			c.d("ECSDK.az", "no listener for event " + eventType);
		}
	}
}
