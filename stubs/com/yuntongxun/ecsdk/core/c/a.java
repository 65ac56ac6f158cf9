/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the internal listener of
 * NativeMCMMessageServiceImpl for notification events (codes 59-61) the other side sends; az calls
 * it on the service's worker thread.
 */
package com.yuntongxun.ecsdk.core.c;

public interface a {

	void a(int eventType, String message, int state);
}
