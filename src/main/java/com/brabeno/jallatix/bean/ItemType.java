/*
 * Holds one teacher in a category list and orders teachers by price or by score, chosen through
 * the static sortType that every instance shares.
 */
package com.brabeno.jallatix.bean;

/**
 * 分类列表中的老师，可按价格或评分排序
 */
public class ItemType implements Comparable<ItemType> {

	/**
	 * 排序方式：1 按价格，2 按评分（都是从低到高，倒序由调用方 reverse）
	 */
	public static int sortType = 1;

	private String name;
	private String course;
	private int teachAge;// 教龄
	private int teachHour;// 授课时长
	private int price;
	private int commentNum;// 评论数
	private int stuNum;// 学生数
	private float score;// 评分（星级）

	@Override
	public int compareTo(ItemType another) {
		// sortType is read on every comparison, so set it before sorting and leave it until the
		// sort ends; any value other than 2 sorts by price.
		if (sortType == 2) {
			// Float.compare also gives NaN scores a fixed place, after every other value.
			return Float.compare(score, another.score);
		}
		// Compared without subtraction: prices 3 and 5 give -1, equal prices 0, otherwise 1.
		return price < another.price ? -1 : (price == another.price ? 0 : 1);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public int getTeachAge() {
		return teachAge;
	}

	public void setTeachAge(int teachAge) {
		this.teachAge = teachAge;
	}

	public int getTeachHour() {
		return teachHour;
	}

	public void setTeachHour(int teachHour) {
		this.teachHour = teachHour;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public int getStuNum() {
		return stuNum;
	}

	public void setStuNum(int stuNum) {
		this.stuNum = stuNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}
}
