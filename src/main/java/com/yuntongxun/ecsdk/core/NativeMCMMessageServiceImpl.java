/*
 * Connects desk messaging to a native MCM layer in both directions. Outgoing, the static
 * sendMessage passes an event code from McmEventType, a target and a message to IMCMMessageNative,
 * then wraps the returned string through bh.a. Incoming, the native side reports through
 * onMCMMessageServiceCallback, which hands the event to handlerHelper's thread inside an az
 * runnable. Send results are routed by handleOnSendMcmMessageEvent, which finds the pending entry
 * by serial number and posts a UI runnable that fits the listener's type.
 */
package com.yuntongxun.ecsdk.core;

import android.content.Context;

import com.yuntongxun.ecsdk.ECDeskManager;
import com.yuntongxun.ecsdk.ECManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.a.c;
import com.yuntongxun.ecsdk.core.e.d;
import com.yuntongxun.ecsdk.core.jni.IMCMMessageNative;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;
import com.yuntongxun.ecsdk.platformtools.f;

public class NativeMCMMessageServiceImpl {

	private Context context;
	private ECHandlerHelper handlerHelper;

	public NativeMCMMessageServiceImpl(Context context, ECHandlerHelper handlerHelper) {
		this.context = context;
		this.handlerHelper = handlerHelper;
	}

	/**
	 * Static, so it needs no instance. The message goes through f.c before the native call, and
	 * that same value is logged along with the raw native result.
	 */
	public static bh sendMessage(McmEventType eventType, String to, String message) {
		message = f.c(message);
		String oResult = IMCMMessageNative.sendMCMMessage(eventType.getCode(), to, message);
		c.b("ECSDK.NativeMCMMessageServiceImpl", "[sendMCMMessage] to: %s , message %s , result :%s", to, message, oResult);
		return bh.a(oResult);
	}

	// Dispatches the send result of a pending message to the listener registered for its serial number
	static void handleOnSendMcmMessageEvent(NativeMCMMessageServiceImpl impl, int status, int serialNumber) {
		// The lookup key is the serial number as a decimal string, e.g. 17 becomes "17". An entry
		// with no listener or no message counts as missing, and only the status is logged.
		d.a entry = d.c(String.valueOf(serialNumber));
		if (entry != null && entry.b != null && entry.a != null) {
			ECManager.OnBaseListener baseListener = entry.b;
			ECMessage message = entry.a;
			// The handled flag keeps a listener that matches a consultation interface from also
			// getting send-message handling. Start is checked before finish.
			boolean handled;
			if (baseListener instanceof ECDeskManager.OnStartConsultationListener) {
				ECDeskManager.OnStartConsultationListener startListener = (ECDeskManager.OnStartConsultationListener) baseListener;
				ECHandlerHelper.postRunnOnUI(new bb(impl, startListener, status, message));
				handled = true;
			} else if (baseListener instanceof ECDeskManager.OnFinishConsultationListener) {
				ECDeskManager.OnFinishConsultationListener finishListener = (ECDeskManager.OnFinishConsultationListener) baseListener;
				ECHandlerHelper.postRunnOnUI(new bc(impl, finishListener, status, message));
				handled = true;
			} else {
				handled = false;
			}
			if (!handled && baseListener instanceof ECDeskManager.OnSendDeskMessageListener) {
				// Only send-message listeners have the status written onto the message: 200 gives
				// SUCCESS and any other value, e.g. 404, gives FAILED. Consultation listeners get
				// the raw status.
				message.setMsgStatus(status == 200 ? ECMessage.MessageStatus.SUCCESS : ECMessage.MessageStatus.FAILED);
				ECDeskManager.OnSendDeskMessageListener sendListener = (ECDeskManager.OnSendDeskMessageListener) baseListener;
				ECHandlerHelper.postRunnOnUI(new ba(impl, sendListener, status, message));
			}
		} else {
			c.a("ECSDK.NativeMCMMessageServiceImpl", "[handleOnSendMcmMessageEvent] error : " + status);
		}
	}

	public void onMCMMessageServiceCallback(int eventType, String message, int state, int serialNumber) {
		c.d("ECSDK.NativeMCMMessageServiceImpl",
				"[onMCMMessageServiceCallback] " + "event:" + eventType + " ," + "state:" + state + " ,"
						+ "serialNumber:" + serialNumber + " , message:" + message);

		// The work moves onto handlerHelper's thread instead of running on the thread that called
		// this method, and listener notifications later go to the UI thread.
		handlerHelper.postRunnOnThead(new az(this, eventType, state, message, serialNumber));
	}

	com.yuntongxun.ecsdk.core.c.a listener;


	/**
	 * getCode gives the number that sendMessage passes to the native layer: user-side events use 1
	 * to 8 and agent-side events use 51 to 61.
	 */
	public enum McmEventType {
		// 用户端事件定义
		UserEvt_StartAsk(1), UserEvt_EndAsk(2), UserEvt_SendMSG(3), UserEvt_SendMail(4), UserEvt_SendWXMsg(5), UserEvt_GetAGList(6), UserEvt_RespAGList(
				7), UserEvt_IRCN(8),

		// 坐席端事件定义
		AgentEvt_KFStateOpt(51), AgentEvt_KFStateResp(52),

		AgentEvt_SendMCM(53), AgentEvt_EndUserSession(54), AgentEvt_TransKF(55), AgentEvt_TransKFResp(
				56), AgentEvt_EnterCallService(57), AgentEvt_EnterCallSerResp(58),

		AgentNoty_NewUserAsk(59), AgentNoty_UserEndAsk(60), UserAgentSess_MessageNotify(61);

		/**
		 * The starting value of 1 is always replaced, since the only constructor assigns the code.
		 */
		private int code = 1;

		McmEventType(int code) {
			this.code = code;
		}

		public final int getCode() {
			return code;
		}
	}
}
