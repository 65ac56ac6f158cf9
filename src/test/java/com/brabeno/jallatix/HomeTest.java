/*
 * Checks the teacher's home screen. Each bottom tab opens its page, the me page shows and
 * refreshes the profile from the server, each me row starts its screen, and a failed profile
 * request still closes the loading overlay. tab and mePage are static so other tests can drive the
 * home the same way. conversation seeds the local chat store before the message tab reads it.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.brabeno.jallatix.activity.AboutUsActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyAccountActivity;
import com.brabeno.jallatix.activity.MyInfoActivity;
import com.brabeno.jallatix.activity.MyOrderActivity;
import com.brabeno.jallatix.activity.SettingActivity;
import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.bean.ItemDiscover;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.fragment.MyTeacherFragment;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.AppointmentAdminActivity;
import com.jallatix.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The teacher's home, its four tabs and the me page. */
public class HomeTest extends AppTestCase {

	@Before
	public void resetHome() {
		// The image loader is static, so it outlives each test's application. Destroying it lets
		// the home initialise it again for the new application, which homeOpensEachTab checks.
		if (MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.destroy(); // the home initialises it again for this test's app
		}
	}

	/** Taps the tab at index in the home's bottom bar. */
	static void tab(MainActivity home, int index) {
		// The bottom bar's children are in tab order, so index is one of MainActivity's TAB_
		// constants.
		assertTrue(((ViewGroup) home.findViewById(R.id.relativeLayout1)).getChildAt(index).performClick());
		waitFor(() -> true);
	}

	/** Opens the me page and waits until the profile from the server shows and the loading overlay closes. */
	static void mePage(MainActivity home) {
		tab(home, MainActivity.TAB_ME);
		LoadingActivity loading = open(LoadingActivity.class, nextStarted(home, LoadingActivity.class));
		// Two conditions must hold: the overlay has finished and the title shows the nickname, so
		// the profile has arrived.
		waitFor(() -> loading.isFinishing() && text(home, R.id.tv_title).length() > 0);
	}

	static ChatInfo conversation(Context context) {
		ChatInfo c = new ChatInfo();
		c.setChat_my_id(TEACHER);
		c.setChat_you_id("13800000002");
		c.setNickname("李明");
		// Prefixed with Tools.Text, the same way stored text messages are.
		c.setMessage(Tools.Text + "老师好");
		c.setTime("10:00");
		// Stored in the local chat database of the given context, which the message tab reads when
		// it opens.
		new ChatDao(context).add_userInfo(c);
		return c;
	}

	@Test
	public void homeOpensEachTab() {
		conversation(RuntimeEnvironment.getApplication());
		MainActivity home = home();
		assertTrue(MainActivity.imageLoader.isInited());
		assertTrue(Tools.mobNetInfo != null && Tools.wifiNetInfo != null);
		Calendar now = Calendar.getInstance();
		// Calendar months count from 0, so March is 2 and shows as 3.
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(home, R.id.tv_curr_day));

		tab(home, MainActivity.TAB_MESSAGE);
		ListView conversations = (ListView) home.findViewById(R.id.message_info);
		assertEquals(1, conversations.getAdapter().getCount());
		assertEquals("李明", ((ChatInfo) conversations.getItemAtPosition(0)).getNickname());

		tab(home, MainActivity.TAB_DISCOVER);
		ListView feed = (ListView) home.findViewById(R.id.fragment_discover_lv);
		// 12 adapter entries are the 10 posts plus the header and the footer.
		waitFor(() -> feed.getAdapter().getCount() == 12); // a page of 10 between header and footer
		assertEquals("分享一份写作模板。", ((ItemDiscover) feed.getItemAtPosition(1)).getContent());

		mePage(home);
		assertEquals("王老师", text(home, R.id.tv_title));
	}

	@Test
	public void mePageShowsTheServerValuesAndRefreshes() throws Exception {
		MainActivity home = home();
		mePage(home);
		assertEquals("TOFEL听力,TOFEL阅读", text(home, R.id.tv_level));
		assertEquals("500.00", text(home, R.id.tv_money));
		assertEquals("128", text(home, R.id.tv_cumulative_teaching));
		assertEquals("4.9", text(home, R.id.tv_score));
		ImageView avatar = (ImageView) home.findViewById(R.id.img_photo);
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64); // the served u1.jpg

		synchronized (server) {
			JSONObject me = server.data().getJSONArray("users").getJSONObject(0);
			me.put("over", "320.50").put("teach", "129").put("nickname", "王雪");
		}
		((MyTeacherFragment) home.getSupportFragmentManager().findFragmentByTag("me")).onRefresh();
		waitFor(() -> "320.50".equals(text(home, R.id.tv_money)));
		assertEquals("129", text(home, R.id.tv_cumulative_teaching));
		assertEquals("王雪", text(home, R.id.tv_title));
	}

	@Test
	public void everyMeRowOpensItsScreen() {
		MainActivity home = home();
		mePage(home);
		// rows and screens are read in pairs: tapping rows[i] must start screens[i]. orderTabs[i]
		// is the curr extra that start carries, and only the waiting-payment row sets it.
		int[] rows = { R.id.relative_photo, R.id.relative_appointment_admin, R.id.relative_my_info, R.id.relative_setting,
				R.id.linear_my_account, R.id.relative_about_we, R.id.relative_one_to_one_order,
				R.id.linear_waiting_payment }; // the ongoing and complete rows: OrderTest
		Class<?>[] screens = { AppointmentAdminActivity.class, AppointmentAdminActivity.class, MyInfoActivity.class,
				SettingActivity.class, MyAccountActivity.class, AboutUsActivity.class, MyOrderActivity.class,
				MyOrderActivity.class };
		String[] orderTabs = { null, null, null, null, null, null, null, "1" };
		for (int i = 0; i < rows.length; i++) {
			assertTrue(home.findViewById(rows[i]).performClick());
			assertEquals(orderTabs[i], nextStarted(home, screens[i]).getStringExtra("curr"));
		}
	}

	@Test
	public void aFailedProfileRequestClosesTheOverlayAndIsMadeAgain() {
		MainActivity home = home();
		// Port 1 on the loopback address has no server, so the profile request fails.
		Tools.URL = "http://127.0.0.1:1/wyy/App/"; // the me page finds no server
		tab(home, MainActivity.TAB_ME);
		LoadingActivity loading = open(LoadingActivity.class, nextStarted(home, LoadingActivity.class));
		// The overlay must close even though the request failed.
		waitFor(() -> loading.isFinishing());
		tab(home, MainActivity.TAB_MESSAGE);
		tab(home, MainActivity.TAB_ME);
		// Coming back to the tab must start a new loading screen, so the failed request is made
		// again.
		nextStarted(home, LoadingActivity.class);
	}
}
