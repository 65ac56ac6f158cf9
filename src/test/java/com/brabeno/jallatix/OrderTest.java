/*
 * Checks the teacher's order screen: a ViewPager of four tabs, each listing the server's orders of
 * one status, reached from rows on the me page. orders() opens the screen while holding the
 * server's lock so its pages are laid out before any reply, then waits for the loading overlay to
 * close. list(), oids() and row() read a tab's fragment and adapter, and order() reads the server
 * model so that screen and data can be compared. Confirming, cancelling and pull-to-refresh are
 * checked by comparing each tab's order ids, in sequence, after the change.
 */
package com.brabeno.jallatix;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brabeno.jallatix.activity.ChatActivity;
import com.brabeno.jallatix.activity.CouresDialogActivity;
import com.brabeno.jallatix.activity.CourseOrderActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyOrderActivity;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The order tabs from the me page, confirming and cancelling an order. */
public class OrderTest extends AppTestCase {

	/**
	 * Tools keeps these as static fields, which outlive a test in the same JVM; a test that
	 * confirms or cancels would otherwise leave the next one starting from its flags.
	 */
	@Before
	public void resetOrderFlags() {
		Tools.b_course = false;
		Tools.orderTabReload[0] = Tools.orderTabReload[1] = Tools.orderTabReload[2] = false;
	}

	/** The home with the me page shown. */
	private MainActivity me() {
		MainActivity home = home();
		home.showTab(MainActivity.TAB_ME);
		// The order row exists only once the me page's layout is in, so the caller can tap it at
		// once.
		waitFor(() -> home.findViewById(R.id.relative_one_to_one_order) != null);
		return home;
	}

	/**
	 * Taps a me-page row and opens the order screen it starts, with its loading overlay. As on a phone, the
	 * server answers only after the pages are laid out; the overlay closes once the orders are in.
	 */
	private ActivityController<MyOrderActivity> orders(MainActivity home, int row) {
		ActivityController<MyOrderActivity> c;
		LoadingActivity loading;
		synchronized (server) {
			click(home, row);
			// setup() takes the screen through create, start and resume, so the loading overlay it
			// starts can be opened right away.
			c = Robolectric.buildActivity(MyOrderActivity.class, nextStarted(home, MyOrderActivity.class)).setup();
			loading = open(LoadingActivity.class, shadowOf(c.get()).getNextStartedActivity());
			// Runs 200 ms of main-thread work with the lock still held, laying out the pages
			// before the server may answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		// With the lock released the replies flow; the overlay closing marks the end of loading,
		// whether the orders came or the request failed.
		waitFor(loading::isFinishing);
		return c;
	}

	private static ListView list(MyOrderActivity a, int tab) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vPager);
		// The tab's fragment comes from the adapter; its view is null until that page has been
		// created, and list then returns null.
		View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return page == null ? null : (ListView) page.findViewById(R.id.lv_info);
	}

	/** The order ids a tab lists. */
	private static List<String> oids(MyOrderActivity a, int tab) {
		List<String> r = new ArrayList<String>();
		ListView lv = list(a, tab);
		// A tab not laid out or not yet filled yields an empty list rather than failing, so
		// waitForTab simply keeps polling.
		for (int i = 0; lv != null && lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			r.add(((OrderInfo) lv.getAdapter().getItem(i)).getOid());
		}
		return r;
	}

	private static void waitForTab(MyOrderActivity a, int tab, String... oids) {
		// The ids must match exactly and in sequence, so an extra, absent or reordered order keeps
		// the wait going.
		waitFor(() -> oids(a, tab).equals(asList(oids)));
	}

	/** The row the tab's adapter shows for an order. */
	private static View row(MyOrderActivity a, int tab, String oid) {
		ListView lv = list(a, tab);
		// Asks the adapter for a fresh view of that position, with no view to reuse, so the row is
		// read even if the list has not drawn it.
		return lv.getAdapter().getView(oids(a, tab).indexOf(oid), null, lv);
	}

	/** A field of an order in the server's model. */
	private String order(String oid, String key) throws Exception {
		synchronized (server) {
			JSONArray orders = server.data().getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				if (orders.getJSONObject(i).getString("oid").equals(oid)) {
					return orders.getJSONObject(i).getString(key);
				}
			}
		}
		// null when the server holds no order with that oid.
		return null;
	}

	@Test
	public void eachTabListsTheOrdersOfItsStatus() throws Exception {
		MyOrderActivity a = orders(me(), R.id.relative_one_to_one_order).get();
		waitForTab(a, 0, "1003", "1004");
		View row = row(a, 0, "1003");
		assertEquals("陈女士", text(row, R.id.tv_name_info));
		assertEquals("听力一对一", text(row, R.id.tv_what_to_teach_info));
		assertEquals("10", text(row, R.id.tv_course_sum_info));
		assertEquals("120元", text(row, R.id.tv_dan_price));
		// Ten lessons at 120 each make the 1200元 total; the remaining count shown below is also 10
		// for this order.
		assertEquals("1200元", text(row, R.id.tv_total_info));
		assertEquals("余下：10", text(row, R.id.tv_shengyu));
		assertEquals(order("1003", "addtime"), text(row, R.id.tv_date));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_confirm).getVisibility());
		int[] titles = { R.id.text2, R.id.text3, R.id.text4 };
		// Titles text2 to text4 switch to tabs 1 to 3, and want[i] lists tab i+1: 1005 on tab 1,
		// 1001 and 1002 on tab 2, 1006 and 1007 on tab 3.
		String[][] want = { { "1005" }, { "1001", "1002" }, { "1006", "1007" } };
		for (int i = 0; i < 3; i++) {
			click(a, titles[i]);
			waitForTab(a, i + 1, want[i]);
		}
		// Confirm is offered on the first tab's rows but hidden on the last tab's.
		assertEquals(View.GONE, row(a, 3, "1006").findViewById(R.id.btn_confirm).getVisibility());
	}

	@Test
	public void theOngoingAndCompleteRowsOpenTheirTab() {
		MainActivity home = me();
		MyOrderActivity ongoing = orders(home, R.id.linear_ongoing).get();
		// Each row opens the screen with its own tab current, 2 for ongoing and 3 for complete,
		// without a tap on a title.
		assertEquals(2, ((ViewPager) ongoing.findViewById(R.id.vPager)).getCurrentItem());
		waitForTab(ongoing, 2, "1001", "1002");
		MyOrderActivity complete = orders(home, R.id.linear_complete).get();
		assertEquals(3, ((ViewPager) complete.findViewById(R.id.vPager)).getCurrentItem());
		waitForTab(complete, 3, "1006", "1007");
	}

	@Test
	public void confirmOpensTheCourseOrderThenTheOrderIsOngoing() throws Exception {
		ActivityController<MyOrderActivity> c = orders(me(), R.id.relative_one_to_one_order);
		MyOrderActivity a = c.get();
		waitForTab(a, 0, "1003", "1004");
		row(a, 0, "1003").findViewById(R.id.btn_confirm).performClick();
		Intent course = nextStarted(a, CourseOrderActivity.class);
		// The status changes on the server as soon as confirm is tapped, before the course screen
		// is opened.
		assertEquals("1", order("1003", "status"));
		CourseOrderActivity co = open(CourseOrderActivity.class, course);
		assertEquals("陈女士", text(co, R.id.tv_appointment_student_info));
		assertEquals("听力一对一", text(co, R.id.tv_course_name_info));
		assertEquals("10", text(co, R.id.tv_total_class_hours_info));
		assertEquals("120元", text(co, R.id.tv_the_unit_price_info));
		assertEquals("1200元", text(co, R.id.tv_class_cost_info));
		click(co, R.id.btn_send_message);
		Intent chat = nextStarted(co, ChatActivity.class);
		assertEquals("陈女士", chat.getStringExtra("haoyou"));
		// The chat is opened with the student's name and the teacher's phone, and its title shows
		// the student.
		assertEquals(TEACHER, chat.getStringExtra("my"));
		assertEquals("陈女士", text(open(ChatActivity.class, chat), R.id.activity_base_tv));
		// back on the order screen: the first tab reloads, the order shows under ongoing
		c.pause().resume();
		waitForTab(a, 0, "1004");
		click(a, R.id.text3);
		// 1003 is listed last on the ongoing tab, after 1001 and 1002.
		waitForTab(a, 2, "1001", "1002", "1003");
	}

	@Test
	public void cancelMovesTheOrderToAwaitingPayment() throws Exception {
		ActivityController<MyOrderActivity> c = orders(me(), R.id.relative_one_to_one_order);
		MyOrderActivity a = c.get();
		// Tab 1 is filled once before the cancel, so the final check shows that a tab already
		// loaded still picks up the moved order.
		click(a, R.id.text2);
		waitForTab(a, 1, "1005");
		click(a, R.id.text1);
		waitForTab(a, 0, "1003", "1004");
		row(a, 0, "1004").findViewById(R.id.btn_cancel).performClick();
		Intent dialog = nextStarted(a, CouresDialogActivity.class);
		assertEquals("1004", dialog.getStringExtra("oid"));
		CouresDialogActivity d = open(CouresDialogActivity.class, dialog);
		click(d, R.id.btn_yes);
		waitFor(d::isFinishing);
		// Yes on the dialog sets the server status to -1 at once; the lists change only after
		// pause and resume.
		assertEquals("-1", order("1004", "status"));
		c.pause().resume();
		waitForTab(a, 0, "1003");
		click(a, R.id.text2);
		waitForTab(a, 1, "1004", "1005");
	}

	@Test
	public void withNoOrdersTheOverlayClosesOnEmptyTabs() throws Exception {
		synchronized (server) {
			// An empty orders array in the server model, set before the screen opens.
			server.data().put("orders", new JSONArray());
		}
		MyOrderActivity a = orders(me(), R.id.relative_one_to_one_order).get();
		waitFor(() -> list(a, 0).getAdapter() != null);
		assertEquals(0, list(a, 0).getAdapter().getCount());
	}

	@Test
	public void aFailedRequestStillClosesTheOverlay() {
		MainActivity home = me();
		// Points requests at a path the server does not serve, so the order request fails; the
		// overlay must still close and the tab get an empty adapter.
		Tools.URL = Tools.SERVER + "/gone/";
		MyOrderActivity a = orders(home, R.id.relative_one_to_one_order).get();
		waitFor(() -> list(a, 0).getAdapter() != null);
		assertEquals(0, list(a, 0).getAdapter().getCount());
	}

	@Test
	public void aPullAfterAFailedPullFinishes() {
		MyOrderActivity a = orders(me(), R.id.relative_one_to_one_order).get();
		waitForTab(a, 0, "1003", "1004");
		// Read while the list is in place; the URL change below makes every pull fail from the
		// first one on.
		View header = ((ViewGroup) list(a, 0).getParent()).getChildAt(0);
		Tools.URL = Tools.SERVER + "/gone/";
		// Two failed pulls: the second must also end, so a failure may not leave the refresh
		// stuck.
		for (int i = 0; i < 2; i++) {
			pull(list(a, 0));
			// the refresh has ended once its header is hidden again
			waitFor(() -> ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0);
		}
	}

	@Test
	public void aPullSleepsWhileItsReplyIsPending() {
		MyOrderActivity a = orders(me(), R.id.relative_one_to_one_order).get();
		waitForTab(a, 0, "1003", "1004");
		synchronized (server) {
			pull(list(a, 0));
			// the thread that runs the page's refresh waits for the reply instead of spinning
			waitFor(() -> {
				for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
					for (StackTraceElement e : t.getValue())
						if (e.getMethodName().equals("onRefresh") && t.getKey().getState() == Thread.State.WAITING)
							return true;
				return false;
			});
		}
	}

	private static void pull(ListView lv) {
		// One gesture sharing a down time: press near the top at y 10, drag to y 1500 after 50 ms,
		// and lift there 50 ms later.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 1500, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 1500, 0));
	}

	@Test
	public void pullToRefreshPicksUpAnOrderTheServerGained() throws Exception {
		MainActivity home = me();
		MyOrderActivity a = orders(home, R.id.relative_one_to_one_order).get();
		waitForTab(a, 0, "1003", "1004");
		synchronized (server) {
			// Two new orders are added on the server after the screen loaded: 1009 with status 0
			// belongs on tab 0, 1010 with status 10 on tab 3.
			server.data().getJSONArray("orders")
					.put(new JSONObject("{oid:'1009',tid:'1',sid:'3',course:'阅读一对一',price:'150',total:'4',last:'4',trend_last:'4',status:'0'}"))
					.put(new JSONObject("{oid:'1010',tid:'1',sid:'2',course:'听力一对一',price:'120',total:'2',last:'0',trend_last:'0',status:'10'}"));
		}
		pull(list(a, 0));
		// One pull on tab 0 must bring in 1009, and the check below shows it also brought 1010
		// onto tab 3.
		waitForTab(a, 0, "1003", "1004", "1009");
		click(a, R.id.text4);
		waitForTab(a, 3, "1006", "1007", "1010");
		// a later visit lists every tab again
		MyOrderActivity next = orders(home, R.id.relative_one_to_one_order).get();
		click(next, R.id.text2);
		waitForTab(next, 1, "1005");
	}
}
