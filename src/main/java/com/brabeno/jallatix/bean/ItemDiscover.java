/*
 * Holds one post on the discover page along with its like and comment state, keeping both the
 * server's counts and flags and values the app sets locally.
 */
package com.brabeno.jallatix.bean;

import java.util.List;
import java.util.Map;

/**
 * 发现页的一条帖子
 */
public class ItemDiscover {

	private String id;
	private String name;// 昵称
	private String image;// 头像
	private String type;// 老师/家长
	private String time;
	private String content;// 正文
	/**
	 * Several addresses in one String; splitting on "," gives one entry per image, so
	 * "a.jpg,b.jpg" yields two.
	 */
	private String url;// 图片，逗号分隔
	private String son;// 评论 JSON
	/**
	 * A String, so it must be parsed before the greater-than-zero test.
	 */
	private String self_bool_praise;// 自己是否赞过，>0 赞过
	private String loveNum;// 赞数
	private String msgNum;// 评论数
	/**
	 * Local flag for a like made in this session, kept apart from the server's self_bool_praise
	 * and loveNum.
	 */
	private boolean shifu_love;// 本次是否点了赞
	/**
	 * Nothing here fills it from son; whoever sets one of the two must keep the other in step.
	 */
	private List<Map<String, String>> listMap;// 评论列表

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSon() {
		return son;
	}

	public void setSon(String son) {
		this.son = son;
	}

	public String getSelf_bool_praise() {
		return self_bool_praise;
	}

	public void setSelf_bool_praise(String self_bool_praise) {
		this.self_bool_praise = self_bool_praise;
	}

	public String getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(String loveNum) {
		this.loveNum = loveNum;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public boolean isShifu_love() {
		return shifu_love;
	}

	public void setShifu_love(boolean shifu_love) {
		this.shifu_love = shifu_love;
	}

	public List<Map<String, String>> getListMap() {
		return listMap;
	}

	public void setListMap(List<Map<String, String>> listMap) {
		this.listMap = listMap;
	}
}
