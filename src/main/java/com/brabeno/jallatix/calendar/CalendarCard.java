/*
 * Draws one month as a seven-column grid under a weekday header and reports taps and month changes
 * to an OnCellClickListener. Cards share a ring array: when the pager slides onto a card, it takes
 * its month from a neighbor, and makeCurrent then gives the other cards the months around it. show
 * fills 42 cells, onDraw paints them with today, selected and lesson-day marks, and onTouchEvent
 * maps a tap back to a cell.
 */
package com.brabeno.jallatix.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.brabeno.jallatix.util.Tools;

import java.util.Calendar;

/**
 * 月历卡片：第一行是星期，下面6行×7列是日期（含上月末和下月初补位的日子）。
 * 点击某天回调 clickDate，显示的月份改变时回调 changeDate；Tools.integerList 里的日子画一个有课的小圆点。
 * 同一个 ViewPager 里轮换的几张卡片由 CalendarViewAdapter 串成一环，左右两张预先显示前后月份。
 */
public class CalendarCard extends View {

	public interface OnCellClickListener {
		/** 点击了某一天 */
		void clickDate(CustomDate date);

		/** 当前显示的月份变了（初始化时也回调一次） */
		void changeDate(CustomDate date);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private OnCellClickListener mListener;
	/**
	 * Defaults to a ring of one, so a card used alone still slides, with itself as its own
	 * neighbor.
	 */
	private CalendarCard[] ring = { this };// 同一个ViewPager里轮换的卡片
	private int ringIndex = 0;
	private CustomDate mMonth;// 本卡片显示的月份（1号）
	/**
	 * Six full weeks fit any month: a 31-day month starting on Saturday needs 6 + 31 = 37 cells.
	 */
	private CustomDate[] cells = new CustomDate[42];
	private CustomDate mSelected;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downX, downY;
	private int touchSlop;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mListener = listener;
		mPaint.setTextAlign(Paint.Align.CENTER);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		CustomDate today = new CustomDate();
		show(today);
		if (mListener != null) {
			mListener.changeDate(today);
		}
	}

	/** 把卡片串成一环，下标即 ViewPager 位置对卡片数取模 */
	static void link(CalendarCard[] cards) {
		for (int i = 0; i < cards.length; i++) {
			cards[i].ring = cards;
			cards[i].ringIndex = i;
		}
	}

	/** 向右滑到本卡片：显示左边一张的下个月 */
	public void rightSlide() {
		// Example: in a ring of three, the card at index 0 reads index (0 + 3 - 1) % 3 = 2, its
		// left neighbor; adding the length before the modulo keeps the index from going negative.
		slideTo(ring[(ringIndex + ring.length - 1) % ring.length].mMonth.addMonth(1));
	}

	/** 向左滑到本卡片：显示右边一张的上个月 */
	public void leftSlide() {
		slideTo(ring[(ringIndex + 1) % ring.length].mMonth.addMonth(-1));
	}

	private void slideTo(CustomDate month) {
		show(month);
		makeCurrent();
		CustomDate today = new CustomDate();
		if (mListener != null) {
			// The current month reports today's date; any other month reports its first day.
			mListener.changeDate(today.year == month.year && today.month == month.month ? today : month);
		}
	}

	/** 本卡片成为当前页：其余卡片按相对位置显示前后月份 */
	void makeCurrent() {
		int n = ring.length;
		for (int i = 0; i < n; i++) {
			// Example with three cards and ringIndex 1: card 0 gets (0 - 1 + 3) % 3 = 2, above 3 /
			// 2 = 1, so -1 and the previous month; card 2 gets 1 and the next month.
			int offset = (i - ringIndex + n) % n;
			if (offset > n / 2) {
				offset -= n;
			}
			if (offset != 0) {
				ring[i].show(mMonth.addMonth(offset));
			}
			// Only the current card draws lesson dots, because Tools.integerList is matched by day
			// number alone and would mark the same days in neighboring months.
			ring[i].isCurrent = i == ringIndex;
		}
	}

	private boolean isCurrent = true;

	/** 重新绘制（有课的日子改变后调用） */
	public void ref_cc() {
		invalidate();
	}

	private void show(CustomDate month) {
		mMonth = new CustomDate(month.year, month.month, 1);
		Calendar c = Calendar.getInstance();
		// clear drops the current time of day, and month - 1 converts to Calendar's zero-based
		// months.
		c.clear();
		c.set(month.year, month.month - 1, 1);
		// 退到本周的星期日
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		// After stepping back, c sits on the Sunday of the first week: a month starting on
		// Wednesday (DAY_OF_WEEK 4) moves by 1 - 4 = -3 days.
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Height splits into seven rows, the header plus six weeks, and dy shifts the text so its
		// vertical center lands on the row center.
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		float r = Math.min(cw, ch) * 0.42f;
		mPaint.setTextSize(Math.min(cw, ch) * 0.4f);
		float dy = -(mPaint.descent() + mPaint.ascent()) / 2;
		mPaint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], (i + 0.5f) * cw, 0.5f * ch + dy, mPaint);
		}
		CustomDate today = new CustomDate();
		for (int i = 0; i < cells.length; i++) {
			CustomDate d = cells[i];
			// Cell i sits at column i % 7 and row i / 7 + 1, below the header: cell 9 is column 2,
			// centered at y = 2.5 ch.
			float x = (i % 7 + 0.5f) * cw, y = (i / 7 + 1.5f) * ch;
			// Months alone tell cells apart, since the grid spans at most three consecutive
			// months.
			boolean inMonth = d.month == mMonth.month;
			boolean selected = d.sameDay(mSelected);
			if (selected) {
				mPaint.setColor(0xFF2E7D32);
				canvas.drawCircle(x, y, r, mPaint);
			} else if (d.sameDay(today)) {
				mPaint.setColor(0xFFFFCDD2);
				canvas.drawCircle(x, y, r, mPaint);
			}
			mPaint.setColor(selected ? Color.WHITE : inMonth ? Color.BLACK : Color.LTGRAY);
			canvas.drawText(String.valueOf(d.day), x, y + dy, mPaint);
			// 有课的日子
			if (inMonth && isCurrent && Tools.integerList.contains(d.day)) {
				mPaint.setColor(selected ? Color.WHITE : Color.RED);
				canvas.drawCircle(x, y + r * 0.75f, r * 0.12f, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 移动不超过 touchSlop 才算点击
			if (Math.abs(event.getX() - downX) < touchSlop
					&& Math.abs(event.getY() - downY) < touchSlop) {
				// downY * 7 / height gives the visual row, and subtracting 1 skips the header: a
				// tap in the header yields -1 and fails the bounds check.
				int col = (int) (downX * 7 / getWidth());
				int row = (int) (downY * 7 / getHeight()) - 1;
				if (row >= 0 && row < 6 && col >= 0 && col < 7) {
					mSelected = cells[row * 7 + col];
					invalidate();
					performClick();
					if (mListener != null) {
						mListener.clickDate(mSelected);
					}
				}
			}
			break;
		}
		// Returning true for every event keeps the later MOVE and UP events coming to this view
		// after DOWN.
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
