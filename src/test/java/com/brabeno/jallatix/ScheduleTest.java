/*
 * Tests the schedule screens, which show a month calendar whose lesson days are marked, a tapped
 * day's lesson rows and the form for adding a lesson. Each test drives the UI through Robolectric
 * with the helpers inherited from AppTestCase, then checks the screens, the local course database
 * and the backend's live JSON model. The backend is read through find under its lock. days() reads
 * the marked days from the static Tools.integerList. tap turns a day number into a touch on the
 * shown calendar card. The add form is filled through its pickers, whose results answer hands back
 * to the form. Tools keeps static state between tests, so it is reset before each one.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.brabeno.jallatix.activity.AddCourseInfoActivity;
import com.brabeno.jallatix.activity.CourseOrderActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyTimeTableActivity;
import com.brabeno.jallatix.activity.StudentListActivity;
import com.brabeno.jallatix.bean.CourseTable;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.calendar.CalendarCard;
import com.brabeno.jallatix.calendar.CalendarViewAdapter;
import com.brabeno.jallatix.dao.CourseTableDao;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.TeachingAddressActivity;
import com.jallatix.activity.TimeDialogActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lesson calendar on the home's course tab, lesson actions and adding a lesson. */
public class ScheduleTest extends AppTestCase {

	/**
	 * Tools fields are static and outlive each test, so the marked days, the chosen times and
	 * myInfo[0] are cleared here; otherwise days() would still hold the last test's month.
	 */
	@Before
	public void resetSchedule() {
		Tools.integerList.clear();
		Arrays.fill(Tools.time, null);
		Tools.myInfo[0] = null;
	}

	@Test
	public void monthMarksLessonDaysAndATappedDayListsItsLessons() {
		MainActivity home = loadedHome();
		// The marked days of the current month, sorted by days(), as soon as the home's first
		// reply has set the day list.
		assertEquals(Arrays.asList(3, 10, 20, 26), days()); // the other teacher's lesson on the 12th is not here
		ListView lessons = tapDay(home, 10, 2);
		// The heading names the day unless the tapped day is today's date.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 10 ? "今日课程" : "10号课程", text(home, R.id.tv_2));
		View first = lessons.getChildAt(0);
		// The time column is built with a space before each clock time.
		assertEquals(" 14:00~ 16:00", text(first, R.id.tv_time_info));
		assertEquals("李明", text(first, R.id.tv_teacher_info));
		assertEquals("北京市海淀区西三环北路2号", text(first, R.id.tv_address_info));
		assertEquals("张小雨", text(lessons.getChildAt(1), R.id.tv_teacher_info));
	}

	@Test
	public void nextAndPreviousMonthLoadTheirLessonsAndAnEmptyMonthHasNoMarks() {
		MainActivity home = loadedHome();
		click(home, R.id.btnNextMonth);
		assertEquals(monthTitle(1), text(home, R.id.tv_curr_day));
		// Another month's lessons come back from the server some time after the page turns, so the
		// marks are awaited rather than read at once.
		waitFor(() -> days().equals(Arrays.asList(5)));
		click(home, R.id.btnNextMonth);
		waitFor(() -> days().isEmpty()); // "1059"
		// Starting two months ahead, three steps back land one month before the current one: +2 −
		// 3 = −1.
		click(home, R.id.btnPreMonth);
		click(home, R.id.btnPreMonth);
		click(home, R.id.btnPreMonth);
		assertEquals(monthTitle(-1), text(home, R.id.tv_curr_day));
		waitFor(() -> days().equals(Arrays.asList(8, 15)));
	}

	@Test
	public void aLessonNotYetStartedIsDeletedFromItsSwipePanel() throws Exception {
		MainActivity home = loadedHome();
		click(home, R.id.btnNextMonth);
		waitFor(() -> days().equals(Arrays.asList(5)));
		ListView lessons = tapDay(home, 5, 1);
		// item_right is the row's delete panel; performClick returns true only when a click
		// listener is set on it.
		assertTrue(swipeOpen(lessons, 0).findViewById(R.id.item_right).performClick());
		assertEquals("删除成功", text(open(SubmitActivity.class, nextStarted(home, SubmitActivity.class)), R.id.view_loading_tv));
		assertEquals(0, lessons.getCount());
		// The lesson is gone both from the backend model and from the local course table.
		assertNull(find("lessons", "8"));
		for (CourseTable c : new CourseTableDao(home).search_OInfo()) {
			assertFalse(c.getTable_id().equals("8"));
		}
	}

	@Test
	public void aMonthPagedPastBeforeItsLessonsCameLeavesThemOffTheNextMonth() throws Exception {
		MainActivity home = loadedHome();
		// Threads alive now are recorded, so only threads started by the two page turns are joined
		// below.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// Holding the server's lock keeps its replies back until this block ends, so both month
		// replies arrive after the second month is already shown.
		synchronized (server) { // the server answers once both pages are turned
			click(home, R.id.btnNextMonth);
			click(home, R.id.btnNextMonth);
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) { // both replies handled
			// Each new non-daemon thread gets up to ten seconds to finish before the test reads
			// the result.
			if (!t.isDaemon() && !before.contains(t)) t.join(10000);
		}
		waitFor(() -> true);
		click(home, R.id.btnPreMonth);
		// Stepping back to next month and waiting for its day 5 mark makes sure that page is
		// settled before moving forward again.
		waitFor(() -> days().equals(Arrays.asList(5)));
		click(home, R.id.btnNextMonth); // read from course.db
		// The month two ahead is read from the database, and its late reply must not have stored
		// next month's lessons under it, so it shows no marks.
		assertEquals(Collections.emptyList(), days());
	}

	@Test
	public void aDeleteAnsweredAfterPagingIsTakenAsTheDelete() throws Exception {
		MainActivity home = loadedHome();
		click(home, R.id.btnNextMonth);
		waitFor(() -> days().equals(Arrays.asList(5)));
		ListView lessons = tapDay(home, 5, 1);
		// The delete reply is held back until the page has turned back to the current month.
		synchronized (server) { // the server answers once the page is turned
			assertTrue(swipeOpen(lessons, 0).findViewById(R.id.item_right).performClick());
			click(home, R.id.btnPreMonth);
		}
		assertEquals("删除成功", text(open(SubmitActivity.class, nextStarted(home, SubmitActivity.class)), R.id.view_loading_tv));
		// The late delete reply must still be handled as a delete: the current month keeps its own
		// marks instead of being replaced.
		assertEquals(Arrays.asList(3, 10, 20, 26), days());
	}

	@Test
	public void aLessonAlreadyGivenIsNotDeleted() throws Exception {
		MainActivity home = loadedHome();
		click(home, R.id.btnPreMonth);
		waitFor(() -> days().equals(Arrays.asList(8, 15)));
		ListView lessons = tapDay(home, 8, 1);
		swipeOpen(lessons, 0).findViewById(R.id.item_right).performClick();
		// A lesson already given is refused with a toast, and it stays both in the list and on the
		// server.
		assertEquals("无法删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lessons.getCount());
		assertTrue(find("lessons", "6") != null);
	}

	@Test
	public void updateOpensTheFormFilledWithTheLesson() {
		MainActivity home = loadedHome();
		ListView lessons = tapDay(home, 10, 2);
		// item_right_1 is the second panel of the swiped row, at position 1; it starts the add
		// form with that lesson's table_id.
		assertTrue(swipeOpen(lessons, 1).findViewById(R.id.item_right_1).performClick());
		Intent update = nextStarted(home, AddCourseInfoActivity.class);
		assertEquals("3", update.getStringExtra("table_id"));
		AddCourseInfoActivity form = open(AddCourseInfoActivity.class, update);
		waitFor(() -> text(form, R.id.tv_name_info).equals("张小雨"));
		assertEquals("阅读一对一", text(form, R.id.tv_what_to_teach_info));
		assertEquals("10", text(form, R.id.tv_zongkeshi));
		assertEquals("5", text(form, R.id.tv_weianpai));
	}

	@Test
	public void doneAndAbsentReachTheServerAndShowAfterARefresh() throws Exception {
		MainActivity home = loadedHome();
		ListView lessons = tapDay(home, 10, 2);
		View done = lessons.getChildAt(0).findViewById(R.id.btn_wancheng);
		assertTrue(done.performClick());
		assertFalse(done.isEnabled());
		assertTrue(lessons.getChildAt(1).findViewById(R.id.btn_weidao).performClick());
		// Both buttons reach the server asynchronously, and the server stores done as "11" and
		// absent as "-11".
		waitFor(() -> find("lessons", "2").getString("state").equals("11") && find("lessons", "3").getString("state").equals("-11"));

		View pull = home.findViewById(R.id.id_swipe_ly);
		// A downward drag from y 50 to 410 in 20-pixel steps pulls the swipe layout far enough to
		// start a refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 160, 50);
		for (int y = 70; y <= 410; y += 20) {
			touch(pull, MotionEvent.ACTION_MOVE, 160, y);
		}
		touch(pull, MotionEvent.ACTION_UP, 160, 410);
		// The adapter is captured so that a new adapter set by the refreshed month can be told
		// apart from the old one.
		ListAdapter before = lessons.getAdapter();
		// Moves the main looper's clock on two seconds so the refresh's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> lessons.getAdapter() != before); // the month came again
		assertEquals("11", ((CourseTable) tapDay(home, 10, 2).getItemAtPosition(0)).getState());
		// Once the states are stored, a done row hides its absent button and an absent row hides
		// its done button.
		assertEquals(View.GONE, lessons.getChildAt(0).findViewById(R.id.btn_weidao).getVisibility());
		assertEquals(View.GONE, lessons.getChildAt(1).findViewById(R.id.btn_wancheng).getVisibility());
	}

	@Test
	public void arrangingAConfirmedOrderOpensTheScheduleWhereALessonIsAddedThroughEveryPicker() throws Exception {
		MainActivity home = home();
		// Only price and sum are set; they are the order fields this test fills in.
		OrderInfo confirmed = new OrderInfo(); // as OrderAllAdapter hands it on after a confirm
		confirmed.setPrice("120.00");
		confirmed.setSum("1200.00");
		CourseOrderActivity order = open(CourseOrderActivity.class,
				new Intent(home, CourseOrderActivity.class).putExtra("OrderInfo", confirmed));
		click(order, R.id.btn_arrange_schedule);
		MyTimeTableActivity table = open(MyTimeTableActivity.class, nextStarted(order, MyTimeTableActivity.class));
		AddCourseInfoActivity form = openAddForm(table);
		chooseStudent(form, 1);
		assertEquals("张小雨", text(form, R.id.tv_name_info));
		chooseDate(form, day(1, 12));
		assertEquals(String.format("%tF", day(1, 12)), text(form, R.id.tv_date_info));
		chooseTime(form, 10, 12);
		assertEquals("10:00~12:00", text(form, R.id.tv_time));
		assertEquals("2小时", text(form, R.id.tv_time_length));
		chooseAddress(form);
		assertTrue(text(form, R.id.tv_address).startsWith("北京北京市"));

		click(form, R.id.btn_save);
		LoadingActivity loading = open(LoadingActivity.class, nextStarted(form, LoadingActivity.class));
		// A successful save starts the loading screen, then a result screen with the added
		// message, and closes the loading screen.
		assertEquals("添加成功", text(open(SubmitActivity.class, nextStarted(form, SubmitActivity.class)), R.id.view_loading_tv));
		assertTrue(loading.isFinishing());
		// The chosen 10:00 to 12:00 slot is two hours, which leaves 3 hours still to be scheduled
		// on the order.
		assertEquals("3", find("orders", "1002").getString("trend_last"));

		form.finish();
		click(table, R.id.btnNextMonth);
		// The next month now marks the added lesson on the 12th beside the existing lesson on the
		// 5th.
		waitFor(() -> days().equals(Arrays.asList(5, 12)));
		View row = tapDay(table, 12, 1).getChildAt(0);
		assertEquals(" 10:00~ 12:00", text(row, R.id.tv_time_info));
		assertEquals("张小雨", text(row, R.id.tv_teacher_info));
		// The row shows exactly the address text that the form displayed.
		assertEquals(text(form, R.id.tv_address), text(row, R.id.tv_address_info));
	}

	@Test
	public void moreHoursThanTheOrderHasLeftAreRefused() throws Exception {
		MainActivity home = home();
		AddCourseInfoActivity form = openAddForm(home); // 李明's order, 8 hours left to schedule
		chooseDate(form, day(1, 12));
		// 8:00 to 18:00 is 10 hours, more than the order's 8, so the save is refused and the
		// order's remaining hours stay at "8".
		chooseTime(form, 8, 18);
		chooseAddress(form);
		click(form, R.id.btn_save);
		LoadingActivity loading = open(LoadingActivity.class, nextStarted(form, LoadingActivity.class));
		waitFor(() -> "课程已完结".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loading.isFinishing());
		assertEquals("8", find("orders", "1001").getString("trend_last"));
	}

	@Test
	public void savingBeforeATimeIsChosenAsksForIt() {
		AddCourseInfoActivity form = openAddForm(home());
		chooseAddress(form);
		click(form, R.id.btn_save);
		// With no time chosen, the save stops at a toast and starts nothing.
		assertEquals("请完整填入信息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Copies before sorting, so the shared list is left as the app built it and the comparison
	 * does not depend on the order it was filled in.
	 */
	private static List<Integer> days() {
		List<Integer> d = new ArrayList<Integer>(Tools.integerList);
		Collections.sort(d);
		return d;
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both set to now and the meta state is 0; the event is
		// recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** That day of the month offset months from this one. */
	private static Calendar day(int offset, int day) {
		// Moving to the 1st before adding months makes the result independent of today's day: on
		// the 31st, offset 1 and day 12 still give the 12th of next month.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, offset);
		c.set(Calendar.DAY_OF_MONTH, day);
		return c;
	}

	/**
	 * Matches the calendar heading: year, 年, the 1-based month, 月. On January 15, offset −1 gives
	 * the previous year followed by 12月.
	 */
	private static String monthTitle(int offset) {
		Calendar c = day(offset, 1);
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	/** The home once the course tab has shown this month (its reply handled: the day list is set). */
	private MainActivity loadedHome() {
		MainActivity home = home();
		// The day list gets an adapter only after this month's reply is handled, so a non-null
		// adapter marks the home as loaded.
		waitFor(() -> ((ListView) home.findViewById(R.id.listview)).getAdapter() != null);
		return home;
	}

	/** Taps a day of the shown month (again while its lessons are still coming) and returns the laid out list. */
	private static ListView tapDay(Activity home, int day, int rows) {
		ListView list = (ListView) home.findViewById(R.id.listview);
		tap(home, day);
		// While the count is wrong, the condition taps again (tap always returns true) and checks
		// once more. It also waits until all rows are laid out as children, because callers read
		// them through getChildAt.
		waitFor(() -> (list.getCount() == rows || !tap(home, day)) && list.getChildCount() == rows);
		return list;
	}

	private static boolean tap(Activity home, int day) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_calendar);
		@SuppressWarnings("unchecked")
		CalendarCard card = ((CalendarViewAdapter<CalendarCard>) pager.getAdapter()).getAllItems()[pager.getCurrentItem() % 3];
		// Splitting a heading such as 2024年5月 on 年 and 月 gives the year and the month.
		String[] ym = text(home, R.id.tv_curr_day).split("[年月]");
		Calendar c = new GregorianCalendar(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
		// Columns start with Sunday. If the 1st is a Wednesday (DAY_OF_WEEK 4), day 10 is cell 3 +
		// 9 = 12, which is column 5 of week row 1.
		int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
		// The card is treated as seven equal columns and seven equal rows, with the first row
		// above the weeks. Cell 12 is touched at 5.5/7 of the width and 2.5/7 of the height.
		float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 1.5f) * card.getHeight() / 7;
		touch(card, MotionEvent.ACTION_DOWN, x, y);
		touch(card, MotionEvent.ACTION_UP, x, y);
		// Always true, so the call can sit inside tapDay's waitFor condition.
		return true;
	}

	/** Swipes a lesson row to the left, as a finger would, so its two right panels show. */
	private static View swipeOpen(ListView list, int position) {
		View row = list.getChildAt(position);
		// The drag runs along the row's vertical middle, so every move stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 300, y);
		// The finger moves left from x 300 to 100 in 20-pixel steps, like a real swipe rather than
		// a single jump.
		for (int x = 280; x >= 100; x -= 20) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 100, y);
		// Fully open means the row has scrolled by twice the width of item_right.
		assertEquals(row.findViewById(R.id.item_right).getWidth() * 2, row.getScrollX());
		return row;
	}

	/** A lesson (by table_id) or an order (by oid) in the backend's live model, or null. */
	private JSONObject find(String name, String id) throws Exception {
		// The lock keeps the server from changing the model while it is scanned.
		synchronized (server) {
			JSONArray a = server.data().getJSONArray(name);
			for (int i = 0; i < a.length(); i++) {
				// Lessons are matched on table_id and every other array on oid; the first match is
				// returned.
				if (a.getJSONObject(i).optString(name.equals("lessons") ? "table_id" : "oid").equals(id)) {
					return a.getJSONObject(i);
				}
			}
			return null;
		}
	}

	/** The add button of the schedule; the form fills from the first ongoing order. */
	private AddCourseInfoActivity openAddForm(Activity schedule) {
		click(schedule, R.id.btn_add_info);
		AddCourseInfoActivity form = open(AddCourseInfoActivity.class, nextStarted(schedule, AddCourseInfoActivity.class));
		// The form has loaded its order once the student name is filled in.
		waitFor(() -> text(form, R.id.tv_name_info).equals("李明"));
		return form;
	}

	/** Hands a finished picker's result back to the form, as the system does. */
	private static void answer(Activity form, Intent request, Activity picker) {
		// The result is handed back only after the picker has finished, and it uses the code and
		// data the picker set.
		assertTrue(picker.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void chooseStudent(AddCourseInfoActivity form, int position) {
		click(form, R.id.relative_personal_info);
		Intent request = nextStarted(form, StudentListActivity.class);
		StudentListActivity students = open(StudentListActivity.class, request);
		ListView list = (ListView) students.findViewById(R.id.lv_student_list);
		// The student list fills asynchronously and is expected to show two rows.
		waitFor(() -> list.getChildCount() == 2);
		// The position is passed as the row id as well.
		list.performItemClick(list.getChildAt(position), position, position);
		answer(form, request, students);
	}

	private static void chooseDate(AddCourseInfoActivity form, Calendar day) {
		click(form, R.id.tv_date_info);
		// The date chooser is a popup window, not an activity, so it is taken as the latest popup
		// the application showed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup.getContentView();
		((NumberPicker) v.findViewById(R.id.year)).setValue(day.get(Calendar.YEAR));
		((NumberPicker) v.findViewById(R.id.month)).setValue(day.get(Calendar.MONTH) + 1);
		((NumberPicker) v.findViewById(R.id.day)).setValue(day.get(Calendar.DAY_OF_MONTH));
		assertTrue(v.findViewById(R.id.submit).performClick());
	}

	private static void chooseTime(AddCourseInfoActivity form, int fromHour, int toHour) {
		click(form, R.id.relative_teaching_time);
		Intent request = nextStarted(form, TimeDialogActivity.class);
		TimeDialogActivity time = open(TimeDialogActivity.class, request);
		int[] fields = { R.id.et_start_time, R.id.et_stop_time };
		int[] hours = { fromHour, toHour };
		// Each of the start and stop fields opens its own time dialog, which is set to the hour
		// with minute 0 and confirmed.
		for (int i = 0; i < 2; i++) {
			click(time, fields[i]);
			TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateTime(hours[i], 0);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		click(time, R.id.btn_queding);
		answer(form, request, time);
	}

	/** Province, then city, then a district where the server lists any, then 确定. */
	private static void chooseAddress(AddCourseInfoActivity form) {
		click(form, R.id.relative_teaching_address);
		Intent request = nextStarted(form, TeachingAddressActivity.class);
		TeachingAddressActivity address = open(TeachingAddressActivity.class, request);
		// The first entry is taken at each level; the city list fills only after a province is
		// chosen, so each level is awaited.
		int[] levels = { R.id.id_province, R.id.id_city };
		for (int id : levels) {
			ListView list = (ListView) address.findViewById(id);
			waitFor(() -> list.getChildCount() > 0);
			list.performItemClick(list.getChildAt(0), 0, 0);
		}
		ListView districts = (ListView) address.findViewById(R.id.id_district);
		// Some cities have no districts. So each check picks the first district if any is shown
		// and none is checked, then presses confirm, and repeats until the picker finishes.
		waitFor(() -> {
			if (districts.getChildCount() > 0 && districts.getCheckedItemPosition() < 0) {
				districts.performItemClick(districts.getChildAt(0), 0, 0);
			}
			click(address, R.id.btn_confirm);
			return address.isFinishing();
		});
		answer(form, request, address);
	}
}
