/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): the device entry point.
 * One process, many users over time: at most one user is logged in; a message for anyone else waits
 * here and is handed over as offline messages when that user logs in. Every listener runs on the
 * main thread.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;

import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real SDK, which keeps a user's offline messages on its servers, this stub holds the
 * logged-in user and every waiting message only in static fields, so they are gone once the
 * process ends.
 */
public class ECDevice {

	public interface InitListener {
		void onInitialized();

		void onError(Exception e);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public enum ECConnectState { CONNECT_SUCCESS, CONNECT_FAILED }

	private static boolean initialized;
	private static ECInitParams params; // 当前登录用户的参数（监听器在送达时读取）
	private static String user; // 当前登录的用户，没有时为 null
	private static final Map<String, List<ECMessage>> offline = new HashMap<String, List<ECMessage>>();
	private static final ECChatManager chatManager = new ECChatManager();

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static void initial(Context context, final InitListener listener) {
		final boolean ok;
		synchronized (ECDevice.class) {
			ok = context != null;
			initialized |= ok;
		}
		ECHandlerHelper.postRunnOnUI(new Runnable() {
			public void run() {
				if (ok) {
					listener.onInitialized();
				} else {
					listener.onError(new IllegalArgumentException("context is null"));
				}
			}
		});
	}

	/** 登录：成功后把等待这个用户的消息作为离线消息交出 */
	public static void login(final ECInitParams p) {
		final String error;
		List<ECMessage> waiting = null;
		synchronized (ECDevice.class) {
			if (!initialized) {
				error = "SDK not initialised";
			} else if (p == null || !p.validate()) {
				error = "userid, appKey and token are required";
			} else if (user != null && !user.equals(p.userid) && p.mode != ECInitParams.LoginMode.FORCE_LOGIN) {
				error = user + " is logged in";
			} else {
				error = null;
				params = p;
				user = p.userid;
				waiting = offline.remove(user);
			}
		}
		final List<ECMessage> msgs = waiting;
		final String who = p == null ? null : p.userid;
		ECHandlerHelper.postRunnOnUI(new Runnable() {
			public void run() {
				OnECDeviceConnectListener l = p == null ? null : p.connectListener;
				if (error != null) {
					if (l != null) {
						l.onConnectState(ECConnectState.CONNECT_FAILED, new ECError(-1, error));
					}
					return;
				}
				if (l != null) {
					l.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, "ok"));
					l.onConnect();
				}
				if (msgs != null) {
					handOver(p.chatListener, who, msgs);
				}
			}
		});
	}

	// 交出离线消息：先报数量，再按 onGetOfflineMessage 的数量（<0 为全部）从最早的取，剩下的留到下次登录
	private static void handOver(OnChatReceiveListener l, String who, List<ECMessage> msgs) {
		if (l == null) {
			requeue(who, msgs);
			return;
		}
		l.onOfflineMessageCount(msgs.size());
		int want = l.onGetOfflineMessage();
		int n = want < 0 || want > msgs.size() ? msgs.size() : want;
		requeue(who, msgs.subList(n, msgs.size()));
		if (n > 0) {
			l.onReceiveOfflineMessage(new ArrayList<ECMessage>(msgs.subList(0, n)));
		}
		l.onReceiveOfflineMessageCompletion();
	}

	private static synchronized void requeue(String who, List<ECMessage> msgs) {
		if (!msgs.isEmpty()) {
			queue(who).addAll(0, msgs);
		}
	}

	private static List<ECMessage> queue(String who) {
		List<ECMessage> q = offline.get(who);
		if (q == null) {
			q = new ArrayList<ECMessage>();
			offline.put(who, q);
		}
		return q;
	}

	public static void logout(final OnLogoutListener listener) {
		synchronized (ECDevice.class) {
			user = null;
			params = null;
		}
		if (listener != null) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {
				public void run() {
					listener.onLogout();
				}
			});
		}
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	static synchronized String loggedInUser() {
		return user;
	}

	/** 把一条已发出的消息交给接收者：已登录就马上送达，否则留作离线消息 */
	static synchronized void deliver(final ECMessage msg) {
		final OnChatReceiveListener l = params == null ? null : params.chatListener;
		if (l != null && msg.getTo().equals(user)) {
			ECHandlerHelper.postRunnOnUI(new Runnable() {
				public void run() {
					l.OnReceivedMessage(msg);
				}
			});
		} else {
			queue(msg.getTo()).add(msg);
		}
	}
}
