/*
 * Holds one friend entry: uid, avatar address, IM number, role code and remark name, all Strings
 * with plain accessors.
 */
package com.brabeno.jallatix.bean;

/**
 * 好友
 */
public class GoodFriendInfo {

	private String id;// uid
	private String image;// 头像地址
	private String user_im;// IM号
	/**
	 * A text code, "2" for teacher and "3" for parent, so compare with equals rather than parsing.
	 */
	private String type;// 2老师 3家长
	private String remarkname;// 备注名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUser_im() {
		return user_im;
	}

	public void setUser_im(String user_im) {
		this.user_im = user_im;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemarkname() {
		return remarkname;
	}

	public void setRemarkname(String remarkname) {
		this.remarkname = remarkname;
	}
}
