/*
 * Holds one bound account as three Strings, an id, card number and name, set and read through
 * plain accessors without checks.
 */
package com.brabeno.jallatix.bean;

/**
 * 已绑定的账户
 */
public class AccountInfo {

	private String cid;// 账户id
	private String cardNo;// 卡号
	private String name;// 名称

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
