/*
 * Pairs a course name with an int price; the price needs no parsing, unlike the String prices in
 * OrderInfo.
 */
package com.brabeno.jallatix.bean;

/**
 * 老师的课程价格
 */
public class ItemTeacherCoursePrice {

	private String course;
	private int price;

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
