/*
 * Holds one chat message or chat-list entry: both IM ids, the message text with its type prefix,
 * time, sender flag and the peer's nickname, as Strings with plain accessors.
 */
package com.brabeno.jallatix.bean;

/**
 * 聊天记录 / 聊天列表项
 */
public class ChatInfo {

	private String chat_my_id;// 我的IM号
	private String chat_you_id;// 对方的IM号
	private String message;// 消息（带类型前缀）
	private String time;// 时间
	/**
	 * A String, not a boolean: compare with "1" or "2"; null or any other text matches neither
	 * side.
	 */
	private String isMyOrYou;// "1"我发的，"2"对方发的
	private String nickname;// 对方昵称

	public String getChat_my_id() {
		return chat_my_id;
	}

	public void setChat_my_id(String chat_my_id) {
		this.chat_my_id = chat_my_id;
	}

	public String getChat_you_id() {
		return chat_you_id;
	}

	public void setChat_you_id(String chat_you_id) {
		this.chat_you_id = chat_you_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsMyOrYou() {
		return isMyOrYou;
	}

	public void setIsMyOrYou(String isMyOrYou) {
		this.isMyOrYou = isMyOrYou;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
