/*
 * Carries a bank card and a withdrawal record in one object: card details next to amount, state
 * and times, all kept as the Strings given, with plain accessors and no validation.
 */
package com.brabeno.jallatix.bean;

/**
 * 银行卡 / 提现记录
 */
public class BankInfo {

	private String cardNo;// 卡号
	private String bid;// 银行id
	private String account_city;// 开户城市
	private String cardholder;// 持卡人
	private String subbranch;// 支行
	private String bank_name;// 银行名
	/**
	 * A String, so callers parse it before any arithmetic.
	 */
	private String sum;// 提现金额
	/**
	 * Compared as text: "0" and "1" are the listed values, and anything else matches neither.
	 */
	private String state;// 0申请中 1已到账
	/**
	 * Seconds, so multiply by 1000 before building a java.util.Date, which takes milliseconds.
	 */
	private String ctime;// 申请时间（秒）
	private String ltime;// 到账时间（秒）

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getAccount_city() {
		return account_city;
	}

	public void setAccount_city(String account_city) {
		this.account_city = account_city;
	}

	public String getCardholder() {
		return cardholder;
	}

	public void setCardholder(String cardholder) {
		this.cardholder = cardholder;
	}

	public String getSubbranch() {
		return subbranch;
	}

	public void setSubbranch(String subbranch) {
		this.subbranch = subbranch;
	}

	public String getBank_name() {
		return bank_name;
	}

	public void setBank_name(String bank_name) {
		this.bank_name = bank_name;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getLtime() {
		return ltime;
	}

	public void setLtime(String ltime) {
		this.ltime = ltime;
	}
}
