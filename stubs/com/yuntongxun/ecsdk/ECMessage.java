/*
 * Stand-in for the yuntongxun IM SDK (not served by any registry): one chat message.
 * "form" is the sender's IM id (the SDK's spelling), "to" the receiver's; msgTime is in milliseconds.
 */
package com.yuntongxun.ecsdk;

public class ECMessage {

	public enum Type { TXT, IMAGE, VOICE, FILE }

	public enum Direction { SEND, RECEIVE }

	public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

	private final Type type;
	private String msgId;
	private String form;
	private String to;
	private String sessionId;
	private long msgTime;
	private Direction direction = Direction.SEND;
	private MessageStatus msgStatus = MessageStatus.SENDING;
	private ECMessageBody body;

	private ECMessage(Type type) {
		this.type = type;
	}

	public static ECMessage createECMessage(Type type) {
		return new ECMessage(type);
	}

	public Type getType() { return type; }

	public String getMsgId() { return msgId; }

	public void setMsgId(String msgId) { this.msgId = msgId; }

	public String getForm() { return form; }

	public void setForm(String form) { this.form = form; }

	public String getTo() { return to; }

	public void setTo(String to) { this.to = to; }

	public void setSessionId(String sessionId) { this.sessionId = sessionId; }

	public long getMsgTime() { return msgTime; }

	public void setMsgTime(long msgTime) { this.msgTime = msgTime; }

	public void setDirection(Direction direction) { this.direction = direction; }

	public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }

	public ECMessageBody getBody() { return body; }

	public void setBody(ECMessageBody body) { this.body = body; }
}
