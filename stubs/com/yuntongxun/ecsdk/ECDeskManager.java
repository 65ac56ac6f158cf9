/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the customer-service (desk)
 * listeners that core.NativeMCMMessageServiceImpl calls back when a desk send completes.
 */
package com.yuntongxun.ecsdk;

public interface ECDeskManager extends ECManager {

	interface OnStartConsultationListener extends OnBaseListener {
		void onStartConsultation(ECError error, ECMessage message);
	}

	interface OnFinishConsultationListener extends OnBaseListener {
		void onFinishConsultation(ECError error, ECMessage message);
	}

	interface OnSendDeskMessageListener extends OnBaseListener {
		void onSendMessageComplete(ECError error, ECMessage message);
	}
}
