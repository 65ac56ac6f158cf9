/*
 * Holds the profile fields as Strings; being Serializable, it can be passed whole to another
 * activity in an Intent extra.
 */
package com.brabeno.jallatix.bean;

import java.io.Serializable;

/**
 * 个人资料（修改时传给 CouresDialogActivity）
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String nickname;
	/**
	 * Numeric codes kept as text, so compare with "1" or "2".
	 */
	private String sex;// 1男 2女
	private String sort;// 1 TOFEL 2 LELTS 3 A-level 4 GRE
	/**
	 * Splitting "1,3" on "," gives the two codes "1" and "3".
	 */
	private String subject;// 教学范围，如 "1,3"
	/**
	 * Stored as text, so callers parse it before treating it as a number of years.
	 */
	private String year;// 教龄
	private String email;
	private String area;
	private String city;
	private String summary;// 简介

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
