/*
 * Drives the teacher's course admin screen against the test server. openAdmin reaches the screen
 * through the me page and waits for the two seeded courses. add picks a subject and a price and
 * waits for the list to grow. swipe slides a row's delete panel open with synthetic touches. Both
 * tests use the admin and list fields that openAdmin sets, so openAdmin must run first.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabeno.jallatix.activity.MainActivity;
import com.fxsky.swipelist.widget.SwipeListView;
import com.jallatix.activity.AppointmentAdminActivity;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The courses a teacher offers, listed, added and deleted with a swipe. */
@Config(qualifiers = "w360dp-h800dp")
public class CoursesOfferedTest extends AppTestCase {

	private AppointmentAdminActivity admin;
	private SwipeListView list;

	private String title(int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * subject is a spinner position, and rows is the list size expected once the new course is in:
	 * for example 3 after the first add over the two seeded courses.
	 */
	private void add(int subject, String price, int rows) {
		((Spinner) admin.findViewById(R.id.spinner)).setSelection(subject);
		type(admin, R.id.et_money, price);
		click(admin, R.id.btn_add);
		assertEquals("添加成功", text(open(SubmitActivity.class, nextStarted(admin, SubmitActivity.class)), R.id.view_loading_tv));
		waitFor(() -> list.getChildCount() == rows);
	}

	/** A finger drags the row left by the panel's width and lifts. */
	private void swipe(View row) {
		// Touches start at the row's vertical middle, 10 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Four moves of a quarter panel width each. With a 120 px panel the finger sits 30, 60, 90
		// and 120 px left of the start, and the lift lands at the full width.
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - list.getRightViewWidth() * i / 4f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - list.getRightViewWidth(), y, 0));
	}

	/** 发布课程 from the me page, once the me page has stored the teacher's subjects. */
	private void openAdmin() {
		MainActivity home = home();
		home.showTab(MainActivity.TAB_ME);
		// The money field fills only once the me page's profile request has answered.
		waitFor(() -> text(home, R.id.tv_money).length() > 0);
		click(home, R.id.relative_appointment_admin);
		admin = open(AppointmentAdminActivity.class, nextStarted(home, AppointmentAdminActivity.class));
		list = (SwipeListView) admin.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
	}

	@Test
	public void withNoSubjectsAPriceAddsNothing() throws Exception {
		synchronized (server) {
			// An empty subject leaves the teacher nothing to pick, so the tap below must leave the
			// two seeded rows as they are.
			server.data().getJSONArray("users").getJSONObject(0).put("subject", "");
		}
		openAdmin();
		type(admin, R.id.et_money, "200");
		click(admin, R.id.btn_add);
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void addTwoCoursesAndDeleteOne() throws Exception {
		openAdmin();
		assertEquals("课程：听力一对一", title(0));

		add(1, "260", 3);
		add(0, "200", 4);
		assertEquals("课程：阅读一对一", title(2));
		assertEquals("课程：听力一对一", title(3));

		View row = list.getChildAt(2);
		swipe(row);
		// A row scrolled by exactly the panel width shows its delete panel fully open.
		assertEquals(list.getRightViewWidth(), row.getScrollX());
		assertTrue(row.findViewById(R.id.item_right).performClick());
		assertEquals("删除成功", text(open(SubmitActivity.class, nextStarted(admin, SubmitActivity.class)), R.id.view_loading_tv));
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("课程：听力一对一", title(2));
		synchronized (server) {
			// The server still holds four entries after the delete. The fourth is the course added
			// at spinner position 0 with price 200, which the server stores as subject "1".
			JSONObject last = server.data().getJSONArray("courses").getJSONObject(3);
			assertEquals(4, server.data().getJSONArray("courses").length());
			assertEquals("200", last.getString("price"));
			assertEquals("1", last.getString("subject"));
		}
	}
}
