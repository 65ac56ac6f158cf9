/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the result of an SDK call.
 * errorCode 200 means success; anything else is a failure described by errorMsg.
 */
package com.yuntongxun.ecsdk;

public class ECError {

	public static final int SUCCESS = 200;

	public final int errorCode;
	public final String errorMsg;

	public ECError(int errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ECError[" + errorCode + ", " + errorMsg + "]";
	}
}
