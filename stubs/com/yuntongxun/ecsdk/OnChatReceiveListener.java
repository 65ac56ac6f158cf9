/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): what the SDK tells the app about
 * incoming messages. ECDevice calls it on the main thread: OnReceivedMessage for a message while its
 * receiver is logged in; at login onOfflineMessageCount, onGetOfflineMessage (how many to take, <0 = all),
 * onReceiveOfflineMessage and onReceiveOfflineMessageCompletion for what waited meanwhile.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {

	void OnReceivedMessage(ECMessage msg);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

	void onOfflineMessageCount(int count);

	int onGetOfflineMessage();

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();

	void onServicePersonVersion(int version);

	void onReceiveDeskMessage(ECMessage msg);

	void onSoftVersion(String version, int mode);
}
