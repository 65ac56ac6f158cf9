/*
 * Holds one lesson from the course table, tied to its order by oid and identified by table_id,
 * with every field a String set and read through plain accessors.
 */
package com.brabeno.jallatix.bean;

/**
 * 课程表中的一节课
 */
public class CourseTable {

	/**
	 * Only the note fixes this pattern; the setter accepts any String, so a parser using
	 * yyyy-MM-dd HH:mm must cope with a mismatch.
	 */
	private String begin_time;// 开始时间 yyyy-MM-dd HH:mm
	private String end_time;// 结束时间
	private String address;// 上课地址
	private String state;// 状态
	private String course;// 课程
	private String nickname;// 昵称
	/**
	 * Stored apart from begin_time; nothing here derives one from the other, so both must be set.
	 */
	private String month;// 月份
	private String oid;// 订单号
	private String table_id;// 课程id

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getTable_id() {
		return table_id;
	}

	public void setTable_id(String table_id) {
		this.table_id = table_id;
	}
}
