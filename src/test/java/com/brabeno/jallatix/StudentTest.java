/*
 * Drives the student half of the app, starting from its second launcher entry, TempActivity. It
 * covers the bottom tabs, the two-press back exit, the teacher list with its price and score
 * sorting, and a teacher's page with sign-up, favourites and chat. It also covers the Me tab's
 * rows and a few screens opened on their own. Screens are reached as a user reaches them: a click
 * on the previous screen, after which nextStarted takes the intent that click started and open
 * opens it. Several tests reset static fields in Tools or MainActivity first, because those fields
 * outlive a test and would carry another test's values into the next one.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabeno.jallatix.activity.AboutUsActivity;
import com.brabeno.jallatix.activity.ChatActivity;
import com.brabeno.jallatix.activity.CourseSignUpActivity;
import com.brabeno.jallatix.activity.DiscountCouponActivity;
import com.brabeno.jallatix.activity.MyCollectActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyInfoActivity;
import com.brabeno.jallatix.activity.MyTimeTableActivity;
import com.brabeno.jallatix.activity.ParentCommetActivity;
import com.brabeno.jallatix.activity.PlaceRegionActivity;
import com.brabeno.jallatix.activity.PostActivity;
import com.brabeno.jallatix.activity.SALActivity;
import com.brabeno.jallatix.activity.SettingActivity;
import com.brabeno.jallatix.activity.TeacherChiefActivity;
import com.brabeno.jallatix.activity.TeacherIntroduceActivity;
import com.brabeno.jallatix.activity.TempActivity;
import com.brabeno.jallatix.bean.ItemType;
import com.brabeno.jallatix.fragment.AllTypeFragment;
import com.brabeno.jallatix.fragment.DiscoverFragment;
import com.brabeno.jallatix.fragment.MessageFragment;
import com.brabeno.jallatix.fragment.MyFragment;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.ClassTimeActivity;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The student side, from TempActivity's launcher entry. */
public class StudentTest extends AppTestCase {

	@After
	public void clearRegionAnswer() {
		// This runs after every test because remainingPagesOpen writes myInfo[0] through
		// PlaceRegionActivity.
		Tools.myInfo[0] = null; // PlaceRegionActivity's answer, which TeachingAddressActivity would take as the address
	}

	/** The second launcher entry, started as a launcher starts it. */
	private TempActivity studentHome() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the second launcher activity the package manager reports for this package. The
		// label check confirms that it is the student entry before anything depends on it.
		ActivityInfo entry = pm.queryIntentActivities(main, 0).get(1).activityInfo;
		assertEquals("找老师", entry.loadLabel(pm).toString());
		// The screen is opened with the same MAIN/LAUNCHER intent and explicit component a
		// launcher sends, so code that reads its starting intent sees a real launch.
		return open(TempActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(entry.packageName, entry.name)));
	}

	private static Fragment shown(TempActivity home) {
		waitFor(() -> true);
		// The fragment in activity_temp_fl is the page of the selected tab.
		return home.getSupportFragmentManager().findFragmentById(R.id.activity_temp_fl);
	}

	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	private static int drawable(Activity a, int id) {
		// Compares the resource id the drawable was created from, read through Robolectric's
		// shadow. Drawables loaded separately are distinct objects, so they cannot be compared
		// directly.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTabShowsItsPageInRedAndDiscoverRefreshes() {
		Tools.mobNetInfo = null; // as on a fresh start that never passed through MainActivity
		Tools.wifiNetInfo = null;
		TempActivity home = studentHome();
		// The colours come from the app's resources, so the test compares the same int values the
		// tab labels are set to.
		int red = home.getResources().getColor(R.color.red), grey = home.getResources().getColor(R.color.grey);
		// The search tab's AllTypeFragment is on show from the start, before any click.
		assertTrue(shown(home) instanceof AllTypeFragment);
		click(home, R.id.activity_temp_message_ll);
		assertTrue(shown(home) instanceof MessageFragment);
		assertEquals(red, color(home, R.id.activity_temp_message_tv));
		// Selecting one tab must also turn the other labels grey.
		assertEquals(grey, color(home, R.id.activity_temp_search_tv));
		click(home, R.id.activity_temp_me_ll);
		assertTrue(shown(home) instanceof MyFragment);
		assertEquals(R.drawable.icon_me_red, drawable(home, R.id.activity_temp_me_iv));
		assertEquals(R.drawable.icon_message_grey, drawable(home, R.id.activity_temp_message_iv));
		click(home, R.id.activity_temp_discover_ll);
		DiscoverFragment discover = (DiscoverFragment) shown(home);
		assertEquals(red, color(home, R.id.activity_temp_discover_tv));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) discover.getView().findViewById(R.id.id_swipe_ly);
		// Refreshing is switched on by hand first, so the poll below can tell when the work
		// started by onRefresh switches it off again.
		swipe.setRefreshing(true);
		discover.onRefresh();
		// Each poll moves the paused main looper's clock on by 500 ms, so anything onRefresh
		// posted with a delay gets to run. Without this, the posted stop would never fire and the
		// poll would not end.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return !swipe.isRefreshing();
		});
		click(home, R.id.activity_temp_search_ll);
		assertTrue(shown(home) instanceof AllTypeFragment);
		// Leaving Discover turns its label grey again.
		assertEquals(grey, color(home, R.id.activity_temp_discover_tv));
	}

	@Test
	public void backOnceWarnsAndAgainExits() {
		TempActivity home = studentHome();
		// Only ACTION_DOWN events are sent, so the back handling is exercised on the key-down
		// alone.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// The second press follows at once, with no clock advance between the two presses.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	/**
	 * examType is the id of the exam label on the first tab. Clicking it starts SALActivity, which
	 * is then opened.
	 */
	private SALActivity teacherList(TempActivity home, int examType) {
		click(home, examType);
		return open(SALActivity.class, nextStarted(home, SALActivity.class));
	}

	/**
	 * Builds a space-separated list of prices or scores in the order shown. It skips entries that
	 * are not ItemType, such as header rows. getCount and getItemAtPosition both count headers, so
	 * the positions line up. Scores are cut to whole numbers by the int cast, so 4.5 would print
	 * as 4.
	 */
	private static String order(SALActivity sal, boolean byPrice) {
		ListView lv = (ListView) sal.findViewById(R.id.activity_sal_lv);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof ItemType) {
				s.append(byPrice ? ((ItemType) item).getPrice() : (int) ((ItemType) item).getScore()).append(' ');
			}
		}
		return s.toString().trim();
	}

	@Test
	public void examTypeListsTeachersSortedByPriceAndScoreBothWays() {
		TempActivity home = studentHome();
		SALActivity sal = teacherList(home, R.id.fragment_all_type_gre_tv);
		assertEquals("GRE", text(sal, R.id.activity_base_tv));
		// The list opens sorted by price ascending, from 50 up to 95.
		assertEquals("50 70 75 80 95", order(sal, true));
		// The first click on price flips the order to descending with a red down arrow. A second
		// click flips it back to ascending with a red up arrow.
		click(sal, R.id.activity_sal_price_ll);
		assertEquals("95 80 75 70 50", order(sal, true));
		assertEquals(R.drawable.icon_down_red, drawable(sal, R.id.activity_sal_price_iv));
		click(sal, R.id.activity_sal_price_ll);
		assertEquals("50 70 75 80 95", order(sal, true));
		assertEquals(R.drawable.icon_up_red, drawable(sal, R.id.activity_sal_price_iv));
		// Switching to score sorts descending first and resets the price arrow to grey up. A
		// second click on score flips it to ascending.
		click(sal, R.id.activity_sal_star_ll);
		assertEquals("5 4 3 2 1", order(sal, false));
		assertEquals(R.drawable.icon_down_red, drawable(sal, R.id.activity_sal_star_iv));
		assertEquals(R.drawable.icon_up_gray, drawable(sal, R.id.activity_sal_price_iv));
		click(sal, R.id.activity_sal_star_ll);
		assertEquals("1 2 3 4 5", order(sal, false));
		assertEquals(R.drawable.icon_up_red, drawable(sal, R.id.activity_sal_star_iv));

		// The title bar's right button opens a popup menu, found as the application's latest popup
		// window. Clicking its second type entry retitles the list IELTS and must close the popup.
		click(sal, R.id.activity_base_right_ib);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.view_popup_type_second_tv).performClick());
		assertEquals("IELTS", text(sal, R.id.activity_base_tv));
		assertFalse(menu.isShowing());
	}

	private TeacherIntroduceActivity teacherPage() {
		SALActivity sal = teacherList(studentHome(), R.id.fragment_all_type_tofel_tv);
		ListView lv = (ListView) sal.findViewById(R.id.activity_sal_lv);
		// The first real row comes after any header views, so its position equals the header
		// count.
		int row = lv.getHeaderViewsCount();
		// performItemClick receives the row view, its position, and the position again as the id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return open(TeacherIntroduceActivity.class, nextStarted(sal, TeacherIntroduceActivity.class));
	}

	@Test
	public void teacherPageSignUpCostsPriceTimesTypedHours() {
		TeacherIntroduceActivity page = teacherPage();
		ListView prices = (ListView) page.findViewById(R.id.activity_teacher_introduce_course_lv);
		// performClick returning true shows that the price button on course row 1 has a listener.
		assertTrue(prices.getAdapter().getView(1, null, prices).findViewById(R.id.item_teacher_course_price_btn)
				.performClick());
		CourseSignUpActivity signUp = open(CourseSignUpActivity.class, nextStarted(page, CourseSignUpActivity.class));
		assertEquals("一对一课程", text(signUp, R.id.activity_course_sign_up_course_tv));
		// The total starts at 3000元. Typing 3 hours gives 900元, so this course costs 300 an hour
		// and the total is price times hours.
		assertEquals("3000元", text(signUp, R.id.activity_course_sign_up_total_tv));
		type(signUp, R.id.activity_course_sign_up_et, "3");
		assertEquals("900元", text(signUp, R.id.activity_course_sign_up_total_tv));
		// Add raises the hours from 3 to 4, giving 4 × 300 = 1200元. Subtract brings it back to
		// 900元.
		click(signUp, R.id.activity_course_sign_up_add_ib);
		assertEquals("4小时", text(signUp, R.id.activity_course_sign_up_hour_tv));
		assertEquals("1200元", text(signUp, R.id.activity_course_sign_up_total_tv));
		click(signUp, R.id.activity_course_sign_up_sub_ib);
		assertEquals("900元", text(signUp, R.id.activity_course_sign_up_total_tv));
		// Ten nines times 300 is 2999999999700, well beyond the int range, so this checks that the
		// total is not computed in int.
		type(signUp, R.id.activity_course_sign_up_et, "9999999999");
		assertEquals("2999999999700元", text(signUp, R.id.activity_course_sign_up_total_tv));

		click(page, R.id.activity_teacher_introduce_chief_rl);
		// getBooleanExtra defaults to true here, so the check passes only when the intent carries
		// isSave set explicitly to false.
		assertFalse(nextStarted(page, TeacherChiefActivity.class).getBooleanExtra("isSave", true));
		click(page, R.id.activity_teacher_introduce_evaluate_more_tv);
		ParentCommetActivity comments = open(ParentCommetActivity.class, nextStarted(page, ParentCommetActivity.class));
		assertEquals(3, ((ListView) comments.findViewById(R.id.activity_parent_comment_lv)).getAdapter().getCount());
	}

	private static int favourites(Activity a) {
		// Opens the app's crazy.db read-only, apart from the app's own helper, and counts the
		// teacher rows with the teacher's name that teacherPage opens. The database is closed in
		// finally even when the query fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(a.getDatabasePath("crazy.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			android.database.Cursor c = db.rawQuery("select name from teacher where name = ?", new String[] { "露西" });
			int n = c.getCount();
			c.close();
			return n;
		} finally {
			db.close();
		}
	}

	@Test
	public void favouriteStarStoresTheTeacherAndRemovesIt() {
		TeacherIntroduceActivity page = teacherPage();
		// The title bar's second button is the favourite star. One click stores the teacher and
		// fills the star; the next click removes the row.
		click(page, R.id.activity_base_second_ib);
		assertEquals(1, favourites(page));
		assertEquals(R.drawable.icon_five_solid, drawable(page, R.id.activity_base_second_ib));
		click(page, R.id.activity_base_second_ib);
		assertEquals(0, favourites(page));
	}

	@Test
	public void chatButtonOpensTheChatWithTheTeacher() {
		TeacherIntroduceActivity page = teacherPage();
		click(page, R.id.activity_teacher_introduce_contact_rl);
		ChatActivity chat = open(ChatActivity.class, nextStarted(page, ChatActivity.class));
		assertEquals("露西", text(chat, R.id.activity_base_tv));
	}

	@Test
	public void studentMePageRowsOpenTheirScreens() {
		// MainActivity.imageLoader is static and stays initialised after any test that opened the
		// teacher's home. It is torn down here so the Me page is opened with a loader that has not
		// been set up.
		if (MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.destroy(); // as on a start that never passed through the teacher's home
		}
		TempActivity home = studentHome();
		click(home, R.id.activity_temp_me_ll);
		shown(home);
		// rows and screens are parallel arrays, so clicking rows[i] must start screens[i].
		int[] rows = { R.id.relative_my_info, R.id.relative_my_course, R.id.relative_my_collect,
				R.id.relative_discount_coupon, R.id.relative_about_us, R.id.relative_setting };
		Class<?>[] screens = { MyInfoActivity.class, MyTimeTableActivity.class, MyCollectActivity.class,
				DiscountCouponActivity.class, AboutUsActivity.class, SettingActivity.class };
		Activity[] opened = new Activity[rows.length];
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			// asSubclass turns the plain Class from the array into the Activity subclass that open
			// takes.
			opened[i] = open(screens[i].asSubclass(Activity.class), nextStarted(home, screens[i]));
		}
		// The collection screen, opened third, lists three entries.
		assertEquals(3, ((ListView) opened[2].findViewById(R.id.collect_info)).getAdapter().getCount());
		click(opened[5], R.id.relative_qingli); // 清除图片缓存
		// The cache-clearing row hands SubmitActivity the code clear.
		assertEquals("clear", nextStarted(opened[5], SubmitActivity.class).getStringExtra("code"));
	}

	@Test
	public void remainingPagesOpen() {
		// With code commit, SubmitActivity shows its success text and then finishes on its own,
		// which waitFor polls for.
		SubmitActivity submit = open(SubmitActivity.class, new Intent().putExtra("code", "commit"));
		assertEquals("提交成功", text(submit, R.id.view_loading_tv));
		waitFor(submit::isFinishing);
		ViewGroup time = (ViewGroup) open(ClassTimeActivity.class, new Intent()).findViewById(android.R.id.content);
		// The empty-schedule text is reached by position, as the second child of the first child
		// of the content view.
		assertEquals("暂无上课时间安排", ((TextView) ((ViewGroup) time.getChildAt(0)).getChildAt(1)).getText().toString());
		PostActivity post = open(PostActivity.class, new Intent());
		assertEquals("发帖", text(post, R.id.activity_base_tv));
		assertEquals("说点什么吧", ((TextView) post.findViewById(R.id.activity_post_et)).getHint().toString());
		PlaceRegionActivity region = open(PlaceRegionActivity.class, new Intent());
		ListView cities = (ListView) region.findViewById(R.id.lv_city);
		// Clicking the third city stores 广州 in Tools.myInfo[0] and finishes the picker.
		// clearRegionAnswer resets it afterwards.
		cities.performItemClick(cities.getAdapter().getView(2, null, cities), 2, 2);
		assertEquals("广州", Tools.myInfo[0]);
		assertTrue(region.isFinishing());
	}
}
