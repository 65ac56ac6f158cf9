/*
 * Holds a calendar day as three public ints with a 1-based month; it can be built for today,
 * shifted by whole months, compared and printed.
 */
package com.brabeno.jallatix.calendar;

import java.util.Calendar;

/**
 * 日历里的一天：year、month（1-12）、day 都是公开字段，回调里直接读取
 */
public class CustomDate {

	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/** 今天 */
	public CustomDate() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so adding 1 keeps month in 1..12.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 向前或向后移动若干个月，日期取该月的1号，例如 2024-12 加一个月是 2025-01-01
	 */
	public CustomDate addMonth(int months) {
		// Counts months since year 0. For 2024-12 plus 1, 2024*12+11+1 = 24300, so the year is
		// 24300/12 = 2025 and the month is 0+1 = 1.
		int m = year * 12 + (month - 1) + months;
		return new CustomDate(m / 12, m % 12 + 1, 1);
	}

	public boolean sameDay(CustomDate d) {
		return d != null && d.year == year && d.month == month && d.day == day;
	}

	/** 形如 2024-05-01 */
	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
