/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): calls a desk
 * OnStartConsultationListener with a send's result (posted to the main thread).
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;

final class bb implements Runnable {

	private final ECDeskManager.OnStartConsultationListener listener;
	private final int status;
	private final ECMessage message;

	bb(NativeMCMMessageServiceImpl impl, ECDeskManager.OnStartConsultationListener listener, int status, ECMessage message) {
		this.listener = listener;
		this.status = status;
		this.message = message;
	}

	public void run() {
		listener.onStartConsultation(new ECError(status, status == ECError.SUCCESS ? "ok" : "send failed"), message);
	}
}
