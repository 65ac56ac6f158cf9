/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): login parameters and the
 * listeners ECDevice.login registers. FORCE_LOGIN replaces a user who is already logged in;
 * AUTO fails while another user is logged in.
 */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

public class ECInitParams {

	public enum LoginMode { AUTO, FORCE_LOGIN }

	String userid;
	String appKey;
	String token;
	LoginMode mode = LoginMode.AUTO;
	ECDevice.OnECDeviceConnectListener connectListener;
	OnChatReceiveListener chatListener;

	public void setUserid(String userid) { this.userid = userid; }

	public void setAppKey(String appKey) { this.appKey = appKey; }

	public void setToken(String token) { this.token = token; }

	public void setMode(LoginMode mode) { this.mode = mode; }

	public void setOnDeviceConnectListener(ECDevice.OnECDeviceConnectListener l) { connectListener = l; }

	public void setOnChatReceiveListener(OnChatReceiveListener l) { chatListener = l; }

	/** 用户、appKey 和 token 都有才能登录 */
	public boolean validate() {
		return !TextUtils.isEmpty(userid) && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(token);
	}
}
