/*
 * Holds one order as Strings; being Serializable, it can travel whole in an Intent extra or
 * Bundle.
 */
package com.brabeno.jallatix.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderInfo implements Serializable {

	/**
	 * Fixed so a serialized OrderInfo still reads back after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String nickname;// 学生昵称
	private String addtime;// 下单时间
	private String course;// 课程
	private String price;// 单价
	/**
	 * Stored as given, not computed from price and total.
	 */
	private String sum;// 总价
	private String total;// 总课时
	/**
	 * Compared as text: "-1" is a String here, so equals("-1") works, and numeric comparison needs
	 * parsing first.
	 */
	private String status;// 状态：0未确认 1进行中 -1取消 10完成
	/**
	 * last and trend_last are separate counts kept as Strings; nothing here keeps them consistent
	 * with total.
	 */
	private String last;// 未完成课时
	private String oid;// 订单号
	private String trend_last;// 未安排课时
	private String image;// 头像地址

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTrend_last() {
		return trend_last;
	}

	public void setTrend_last(String trend_last) {
		this.trend_last = trend_last;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
