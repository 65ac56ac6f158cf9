/*
 * Holds a parent's review, with name, date, an int score and text, along with the teacher's reply
 * fields and a show flag deciding whether the reply is displayed.
 */
package com.brabeno.jallatix.bean;

/**
 * 家长评论及老师回复
 */
public class ItemParentComment {

	private String parentName;
	private String parentDate;
	/**
	 * An int, unlike the String fields around it, so it needs no parsing before use as a number.
	 */
	private int score;
	private String parentComment;
	private String teacherName;
	private String teacherDate;
	private String teacherComment;
	/**
	 * Defaults to false, so a new item starts with the reply hidden until setShow(true).
	 */
	private boolean show;// 是否显示老师回复

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getParentDate() {
		return parentDate;
	}

	public void setParentDate(String parentDate) {
		this.parentDate = parentDate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getParentComment() {
		return parentComment;
	}

	public void setParentComment(String parentComment) {
		this.parentComment = parentComment;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTeacherDate() {
		return teacherDate;
	}

	public void setTeacherDate(String teacherDate) {
		this.teacherDate = teacherDate;
	}

	public String getTeacherComment() {
		return teacherComment;
	}

	public void setTeacherComment(String teacherComment) {
		this.teacherComment = teacherComment;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}
}
