/*
 * Tests the settings screen opened from the home's me page and the screens it leads to, plus the
 * teacher settings hub and the about page. settings() opens the chain and keeps the home in a
 * field, so a test can later check that logging out closed it too. row clicks an entry and opens
 * the activity that click started. The backend's JSON model is read and changed under the server's
 * lock, and teacher() reads its first user. The home's static image loader is destroyed before
 * each test so that every test starts with it reset.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brabeno.jallatix.activity.AboutUsActivity;
import com.brabeno.jallatix.activity.FeedbackActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.LoginActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.PasswordChangeActivity;
import com.brabeno.jallatix.activity.ServiceAgreementActivity;
import com.brabeno.jallatix.activity.SettingActivity;
import com.brabeno.jallatix.activity.TeacherSettingActivity;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.dao.CourseTableDao;
import com.brabeno.jallatix.util.DownloadService;
import com.brabeno.jallatix.util.MD5;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.VersionActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings, the settings hub and the about page. */
public class SettingTest extends AppTestCase {

	private MainActivity home;

	@Before
	public void resetHome() {
		if (MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.destroy(); // the home initialises it again for this test's app
		}
	}

	/** Settings as the me page's row opens them. */
	private SettingActivity settings() {
		// Kept in the field so the logout test can check that this home is finishing.
		home = home();
		HomeTest.mePage(home);
		click(home, R.id.relative_setting);
		return open(SettingActivity.class, nextStarted(home, SettingActivity.class));
	}

	/**
	 * Clicks the view with that id, then opens the activity of that class that the click started
	 * from the given activity.
	 */
	private static <T extends Activity> T row(Activity from, int id, Class<T> cls) {
		click(from, id);
		return open(cls, nextStarted(from, cls));
	}

	private JSONObject teacher() throws Exception {
		// The first user of the backend model is the teacher who is logged in.
		synchronized (server) {
			return server.data().getJSONArray("users").getJSONObject(0);
		}
	}

	private PasswordChangeActivity changePassword(String old, String pass) {
		PasswordChangeActivity change = row(settings(), R.id.relative_pass_change, PasswordChangeActivity.class);
		type(change, R.id.et_old_password, old);
		type(change, R.id.et_new_password, pass);
		// The new password goes into both the new field and the confirmation field, so they match.
		type(change, R.id.et_news_password, pass);
		click(change, R.id.activity_base_ensure_btn);
		return change;
	}

	@Test
	public void changePasswordThroughTheServer() throws Exception {
		PasswordChangeActivity change = changePassword(PASSWORD, "newpass1");
		assertEquals("commit", nextStarted(change, SubmitActivity.class).getStringExtra("code"));
		// The server stores the MD5 of the SHA hash of the new password, not the plain text.
		assertEquals(MD5.getMD5(MD5.encryptToSHA("newpass1")), teacher().getString("password"));
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		// Captured first so that the failed attempt can be shown to leave the hash unchanged.
		String before = teacher().getString("password");
		changePassword("wrong1", "newpass1");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, teacher().getString("password"));
	}

	@Test
	public void serviceAgreementLoadsItsPageAndBackCloses() {
		ServiceAgreementActivity agreement = row(settings(), R.id.relative_service_agreement,
				ServiceAgreementActivity.class);
		assertEquals("http://www.vendor.example/",
				shadowOf((WebView) agreement.findViewById(R.id.web_info)).getLastLoadedUrl());
		// Both the down and the up of the back key are sent, as a real press would send them.
		agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		agreement.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void feedbackReachesTheServerUnderTheTeacher() throws Exception {
		FeedbackActivity feedback = row(settings(), R.id.relative_feedback, FeedbackActivity.class);
		type(feedback, R.id.et_feedback_info, "希望增加课表提醒");
		click(feedback, R.id.btn_commit);
		Intent done = nextStarted(feedback, SubmitActivity.class);
		synchronized (server) {
			JSONObject sent = server.data().getJSONArray("feedback").getJSONObject(0);
			assertEquals("1", sent.getString("uid"));
			// The backend stores the contents as one string holding the app version, the system
			// version and the typed text.
			assertEquals("{version=1.0,sys_version=22,contents=希望增加课表提醒}", sent.getString("contents"));
		}
		// Replays a cancelled result from the submit screen; the feedback screen closes on it.
		shadowOf(feedback).receiveResult(done, Activity.RESULT_CANCELED, null);
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void sameVersionOpensTheVersionPage() {
		SettingActivity settings = settings();
		click(settings, R.id.relative_version_update);
		assertTrue(text(open(VersionActivity.class, nextStarted(settings, VersionActivity.class)), R.id.tv_version)
				.contains("v1.0"));
		// A matching version opens the version page and starts no download service.
		assertNull(shadowOf(settings).getNextStartedService());
	}

	@Test
	public void newVersionIsDownloadedWithAProgressNotification() throws Exception {
		SettingActivity settings = settings();
		synchronized (server) {
			// A server version above the app's own 1.0 makes the update entry start a download.
			server.data().put("version", "1.1");
		}
		click(settings, R.id.relative_version_update);
		waitFor(() -> shadowOf(settings).peekNextStartedService() != null);
		// The started intent is run by a real DownloadService built from it, with flags 0 and
		// start id 1.
		Robolectric.buildService(DownloadService.class, shadowOf(settings).getNextStartedService()).create()
				.startCommand(0, 1);
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification loses its ongoing flag once the download has ended.
		waitFor(() -> (shadowOf(nm).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0);
		// Decoding as ISO-8859-1 maps every byte to one character, so a name stored in the
		// downloaded archive can be searched as text.
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(settings.getExternalFilesDir(null), "jallatix.apk").toPath()), "ISO-8859-1")
				.contains("version.txt"));
		// The notification's remote views are inflated so their text fields can be read.
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(settings, null);
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.view_notification_download_tips_tv)).getText());
		assertEquals("100%", ((TextView) shown.findViewById(R.id.view_notification_download_progress_tv)).getText());
	}

	@Test
	public void clearChatRecordsEmptiesTheChats() {
		SettingActivity settings = settings();
		new ChatDao(settings).add_CInfo(HomeTest.conversation(settings));
		// An unread chat count that clearing must remove.
		Tools.chatmap.put("13800000002", 2);
		click(settings, R.id.relative_give_me);
		assertEquals("清理成功", text(open(SubmitActivity.class, nextStarted(settings, SubmitActivity.class)),
				R.id.view_loading_tv));
		assertTrue(new ChatDao(settings).search_userInfo(TEACHER).isEmpty());
		assertTrue(new ChatDao(settings).search_OInfo().isEmpty());
		assertTrue(Tools.chatmap.isEmpty());
		// Clearing the chats starts the home again afterwards.
		nextStarted(settings, MainActivity.class);
	}

	@Test
	public void clearImageCacheEmptiesTheLoaderCaches() {
		SettingActivity settings = settings();
		// The avatar address from the saved details is awaited in both the disc and memory caches,
		// so clearing has something to remove.
		String avatar = Tools.getSharedPreferencesDetail(settings).getString("image", "");
		waitFor(() -> MainActivity.imageLoader.getDiscCache().get(avatar).exists()
				&& !MainActivity.imageLoader.getMemoryCache().keys().isEmpty());
		click(settings, R.id.relative_qingli);
		assertEquals("clear", nextStarted(settings, SubmitActivity.class).getStringExtra("code"));
		assertTrue(MainActivity.imageLoader.getMemoryCache().keys().isEmpty());
		assertFalse(MainActivity.imageLoader.getDiscCache().get(avatar).exists());
	}

	@Test
	public void logOutClearsEverythingAndEndsOnTheLoginPage() throws Exception {
		SettingActivity settings = settings();
		Tools.chatmap.put("13800000002", 2);
		// Checked first so that the empty table after logout proves the logout cleared it.
		assertFalse(new CourseTableDao(settings).search_OInfo().isEmpty()); // the calendar's lessons

		click(settings, R.id.btn_exit_login);
		LoadingActivity leaving = open(LoadingActivity.class, nextStarted(settings, LoadingActivity.class));
		assertEquals("正在退出...", text(leaving, R.id.view_loading_tv));
		LoginActivity login = open(LoginActivity.class, nextStarted(settings, LoginActivity.class));
		assertTrue(home.isFinishing() && settings.isFinishing() && leaving.isFinishing());
		// After logout the saved login preference is empty, and the saved details have no keys
		// left.
		assertEquals("", Tools.getSharedPreferences(login));
		assertTrue(Tools.getSharedPreferencesDetail(login).getAll().isEmpty());
		assertTrue(Tools.chatmap.isEmpty());
		assertTrue(new CourseTableDao(login).search_OInfo().isEmpty());
	}

	@Test
	public void teacherSettingHubOpensSettingsAndAbout() {
		MainActivity home = home();
		// The hub is opened directly, not through the me page.
		TeacherSettingActivity hub = open(TeacherSettingActivity.class, new Intent(home, TeacherSettingActivity.class));
		row(hub, R.id.relative_account_setting, SettingActivity.class);
		AboutUsActivity about = row(hub, R.id.relative_about, AboutUsActivity.class);
		assertEquals("JallaTix v1.0", text(about, R.id.title));
	}
}
