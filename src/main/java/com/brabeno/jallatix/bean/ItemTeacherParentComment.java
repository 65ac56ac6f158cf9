/*
 * Wraps a single comment String, read by TeacherParentCommentAdapter for each row.
 */
package com.brabeno.jallatix.bean;

/**
 * 老师介绍页的家长评论
 */
public class ItemTeacherParentComment {

	private String comment;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
