/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): calls a desk
 * OnSendDeskMessageListener with a send's result (posted to the main thread).
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

final class ba implements Runnable {

	private final ECDeskManager.OnSendDeskMessageListener listener;
	private final int status;
	private final ECMessage message;

	ba(NativeMCMMessageServiceImpl impl, ECDeskManager.OnSendDeskMessageListener listener, int status, ECMessage message) {
		this.listener = listener;
		this.status = status;
		this.message = message;
	}

	public void run() {
		listener.onSendMessageComplete(new ECError(status, status == ECError.SUCCESS ? "ok" : "send failed"), message);
	}
}
