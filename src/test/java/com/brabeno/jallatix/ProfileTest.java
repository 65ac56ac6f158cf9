/*
 * Covers the teacher's profile screen: editing fields through its popups and picker screens,
 * saving through the confirm dialog, the head photo from camera and crop, and the located city.
 * Every test opens the profile from the me page once the nickname shows, then drives each picker
 * by opening the screen that was started, acting on it and handing its result back with answer.
 * Saved changes are checked both in the server model, read under its lock, and on screens reopened
 * after the save. Storage paths held in static fields are pointed at Robolectric's external
 * storage before each test and put back after.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brabeno.jallatix.activity.CouresDialogActivity;
import com.brabeno.jallatix.activity.LocationCityActivity;
import com.brabeno.jallatix.activity.LocationSchoolActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyInfoActivity;
import com.brabeno.jallatix.fragment.MyTeacherFragment;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.IntroductionActivity;
import com.jallatix.activity.R;
import com.jallatix.activity.TeachingAddressActivity;
import com.jallatix.activity.TeachingScopeDialogActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

/** Editing the teacher's profile, the head photo and locating the city. */
public class ProfileTest extends AppTestCase {

	@Before
	public void phoneStorage() throws Exception {
		// listTeach is static in Tools and would otherwise carry teaching entries from one test
		// into the next.
		Tools.listTeach.clear();
		// the phone's /sdcard is Robolectric's external storage here
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MyInfoActivity and MyTeacherFragment build their head and temp paths from static fields;
		// these are swapped so files land where the test can read them.
		sdcard(Environment.getExternalStorageDirectory().getPath());
	}

	@After
	public void realPaths() throws Exception {
		// Put back so the static fields end each test with their /sdcard values.
		sdcard("/sdcard");
	}

	private static void sdcard(String sd) throws Exception {
		setStatic(MyInfoActivity.class, "path", sd + "/myHead/");
		setStatic(MyInfoActivity.class, "pathTemp", sd + "/Temp/");
		setStatic(MyTeacherFragment.class, "path", sd + "/myHead/");
	}

	private static void setStatic(Class<?> c, String name, String value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// null is the target because the fields are static; setAccessible lets a private field be
		// written.
		f.set(null, value);
	}

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The me page, once the profile has come from the server, and its profile row. */
	private MyInfoActivity openMyInfo(MainActivity home, String nickname) {
		home.showTab(MainActivity.TAB_ME);
		// The title turns to the nickname once the profile has come from the server, which also
		// lets a test wait for a nickname it has just saved.
		waitFor(() -> text(home, R.id.tv_title).equals(nickname));
		click(home, R.id.relative_my_info);
		return open(MyInfoActivity.class, nextStarted(home, MyInfoActivity.class));
	}

	/** Taps an item of the popup the screen just showed. */
	private static void choose(int id) {
		// The latest popup the app showed; performClick must report a listener, so tapping an item
		// with no handler fails the test.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(menu.findViewById(id).performClick());
	}

	/** The picker closes; its result goes back to the screen that started it. */
	private static void answer(Activity from, Intent started, Activity picker) {
		picker.finish();
		// Finishing first fixes the picker's result; its code and data intent are then delivered
		// to from as if the picker had returned.
		shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void pick(Activity a, int list, String name) {
		ListView lv = (ListView) a.findViewById(list);
		// Polls until the list holds the name, as cities and districts load after each choice;
		// only a click a listener took ends the wait, and since adapter items are compared the row
		// need not be drawn.
		waitFor(() -> {
			for (int i = 0; i < lv.getCount(); i++) {
				if (lv.getItemAtPosition(i).equals(name)) {
					return lv.performItemClick(null, i, i);
				}
			}
			return false;
		});
	}

	private static boolean checked(ListView lv, int row) {
		return ((RadioButton) lv.getChildAt(row).findViewById(R.id.rb_teaching_scope)).isChecked();
	}

	private static Intent nextAction(Activity from, String action) {
		Intent[] found = new Intent[1];
		// Every started intent with another action is taken and dropped while waiting, so the
		// first one with the wanted action is returned.
		waitFor(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null && action.equals(found[0].getAction()));
		return found[0];
	}

	private JSONObject teacher() throws Exception {
		synchronized (server) {
			return server.data().getJSONArray("users").getJSONObject(0);
		}
	}

	/** 确定, then yes on the dialog: the changes go to the server and the home opens again. */
	private MainActivity save(MyInfoActivity info) {
		click(info, R.id.tv_queding);
		// The save is confirmed on a dialog, and yes leads to a fresh home started from the
		// dialog, so the me page loads its data again.
		CouresDialogActivity dialog = open(CouresDialogActivity.class, nextStarted(info, CouresDialogActivity.class));
		assertEquals("是否保存数据", text(dialog, R.id.view_loading_tv));
		click(dialog, R.id.btn_yes);
		return open(MainActivity.class, nextStarted(dialog, MainActivity.class));
	}

	@Test
	public void editedProfileIsSavedAndShownAfterTheReload() throws Exception {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		assertEquals(TEACHER, text(info, R.id.tv_my_info_phone));
		assertEquals("TOFEL", text(info, R.id.tv_teaching));
		type(info, R.id.et_my_info_nickName, "王小明");
		click(info, R.id.relative_sex);
		choose(R.id.tv_woman);
		click(info, R.id.relative_teaching);
		choose(R.id.tv_yuedu);
		// The teaching row starts at TOFEL; choosing tv_yuedu in the popup sets it to A-level.
		assertEquals("A-level", text(info, R.id.tv_teaching));

		click(info, R.id.relative_teaching_scope);
		Intent started = nextStarted(info, TeachingScopeDialogActivity.class);
		TeachingScopeDialogActivity scope = open(TeachingScopeDialogActivity.class, started);
		ListView rows = (ListView) scope.findViewById(R.id.lv_scope_select);
		// Rows 0 and 1 start checked; after taps on rows 1 and 3 and yes, the scope reads 听力,写作.
		assertTrue(checked(rows, 0) && checked(rows, 1) && !checked(rows, 2) && !checked(rows, 3));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		rows.performItemClick(rows.getChildAt(3), 3, 3);
		click(scope, R.id.btn_yes);
		answer(info, started, scope);
		assertEquals("听力,写作", text(info, R.id.tv_teaching_scope));

		type(info, R.id.et_year_info, "8");
		click(info, R.id.relative_email);
		started = nextStarted(info, LocationSchoolActivity.class);
		LocationSchoolActivity school = open(LocationSchoolActivity.class, started);
		type(school, R.id.et_location_school_info, "北京大学");
		answer(info, started, school);

		click(info, R.id.relative_place_region);
		started = nextStarted(info, TeachingAddressActivity.class);
		TeachingAddressActivity area = open(TeachingAddressActivity.class, started);
		pick(area, R.id.id_province, "北京");
		pick(area, R.id.id_city, "北京市");
		pick(area, R.id.id_district, "朝阳区");
		click(area, R.id.btn_confirm);
		answer(info, started, area);

		click(info, R.id.relative_introduction);
		started = nextStarted(info, IntroductionActivity.class);
		IntroductionActivity intro = open(IntroductionActivity.class, started);
		type(intro, R.id.et_my_introduction, "雅思阅读十年。");
		click(intro, R.id.activity_base_ensure_btn);
		answer(info, started, intro);
		assertEquals("北京大学", text(info, R.id.tv_email));
		assertEquals("北京北京市朝阳区", text(info, R.id.tv_my_info_place_region));
		assertEquals("雅思阅读十年。", text(info, R.id.tv_my_info_introduction));

		MainActivity home = save(info);
		// Sex is stored as 2 for the woman chosen above.
		assertEquals("2", teacher().getString("sex"));
		// the me page reloads from the server, and so does the profile it opens
		info = openMyInfo(home, "王小明");
		// The me page joins the teaching level to each scope item: A-level with 听力 and 写作 gives
		// A-level听力,A-level写作.
		assertEquals("A-level听力,A-level写作", text(home, R.id.tv_level));
		assertEquals("女", text(info, R.id.tv_my_info_sex));
		assertEquals("A-level", text(info, R.id.tv_teaching));
		assertEquals("听力,写作", text(info, R.id.tv_teaching_scope));
		assertEquals("8", text(info, R.id.et_year_info));
		assertEquals("北京大学", text(info, R.id.tv_email));
		assertEquals("北京北京市朝阳区", text(info, R.id.tv_my_info_place_region));
		assertEquals("雅思阅读十年。", text(info, R.id.tv_my_info_introduction));
	}

	@Test
	public void backingOutOfAPickerThatWroteNothingKeepsTheRow() {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		assertEquals("北京市", text(info, R.id.tv_my_info_locating_city));
		click(info, R.id.relative_locating_city);
		// backed out while it was still locating
		shadowOf(info).receiveResult(nextStarted(info, LocationCityActivity.class), Activity.RESULT_CANCELED, null);
		// A RESULT_CANCELED with no data must leave the city row at 北京市.
		assertEquals("北京市", text(info, R.id.tv_my_info_locating_city));
	}

	@Test
	public void teachingAreaWaitsForTheDistrictWhenTheCityHasThem() {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		click(info, R.id.relative_place_region);
		Intent started = nextStarted(info, TeachingAddressActivity.class);
		TeachingAddressActivity area = open(TeachingAddressActivity.class, started);
		pick(area, R.id.id_province, "上海");
		pick(area, R.id.id_city, "上海市");
		// 上海市 offers two districts, so confirming with none chosen must keep the picker open;
		// handing its result back anyway leaves the row at its earlier value.
		waitFor(() -> ((ListView) area.findViewById(R.id.id_district)).getCount() == 2);
		click(area, R.id.btn_confirm);
		assertTrue(!area.isFinishing());
		answer(info, started, area);
		assertEquals("北京市海淀区西三环北路2号", text(info, R.id.tv_my_info_place_region));
	}

	@Test
	public void headPhotoFromTheCameraIsUploadedAndShown() throws Exception {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		click(info, R.id.relative_photo);
		choose(R.id.btn_take_photo);
		// the camera writes its picture where it was asked to
		Intent camera = nextAction(info, MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera: it writes a picture served by the test server into the
		// EXTRA_OUTPUT file and reports RESULT_OK.
		Files.write(new File(output.getPath()).toPath(), get(server.base() + "/wyy/Uploads/Picture/u2.jpg"));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// the crop screen answers with the picture cut to the size asked for
		Intent crop = nextAction(info, "com.android.camera.action.CROP");
		Bitmap picture = BitmapFactory.decodeFile(crop.getData().getPath());
		// Scaled to the outputX and outputY the crop intent asked for, then returned as the data
		// extra as a crop screen would.
		Bitmap head = Bitmap.createScaledBitmap(picture, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", head));
		// The progress bar hides once the upload ends; the photo view must then show that very
		// bitmap object.
		waitFor(() -> info.findViewById(R.id.pb_img).getVisibility() == View.GONE);
		assertEquals(head, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.info_iv_photo)).getDrawable()).getBitmap());

		byte[] sent = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Temp/head.jpg").toPath());
		// The profile is fetched with the token kept in shared preferences.
		String me = new String(get(server.base() + "/wyy/App/Teach/userInfo?token=" + Tools.getSharedPreferences(info)), "UTF-8");
		byte[] stored = get(new JSONObject(me).getString("image"));
		// The bytes in Temp/head.jpg, which the screen sent, must equal those served at the image
		// address the profile now reports, and that image must be 150 pixels wide.
		assertArrayEquals(sent, stored);
		assertEquals(150, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
	}

	@Test
	public void locatedCityIsShownAndItsAreaSaved() throws Exception {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		click(info, R.id.relative_locating_city);
		Intent started = nextStarted(info, LocationCityActivity.class);
		LocationCityActivity city = open(LocationCityActivity.class, started);
		waitFor(() -> text(city, R.id.bt_gps_city).equals("上海市"));
		assertEquals("上海市", text(city, R.id.bt_visit_city));
		// The located city shows on both buttons, and a code is stored under uid in the
		// configuration preferences before the result is handed back.
		waitFor(() -> "3101".equals(Tools.getSharedPreferencesConfiguration(city).getString("uid", "")));
		answer(info, started, city);
		assertEquals("上海市", text(info, R.id.tv_my_info_locating_city));
		save(info);
		assertEquals("上海市", teacher().getString("city"));
	}

	@Test
	public void quotesInTheIntroductionAreSaved() throws Exception {
		MyInfoActivity info = openMyInfo(home(), "王老师");
		click(info, R.id.relative_introduction);
		Intent started = nextStarted(info, IntroductionActivity.class);
		IntroductionActivity intro = open(IntroductionActivity.class, started);
		type(intro, R.id.et_my_introduction, "主讲\"雅思阅读\"。");
		click(intro, R.id.activity_base_ensure_btn);
		answer(info, started, intro);
		save(info);
		// The quotes must come through the save unchanged.
		assertEquals("主讲\"雅思阅读\"。", teacher().getString("summary"));
	}

	@Test
	public void aHeadThatFailsToDownloadKeepsTheCachedOne() throws Exception {
		synchronized (server) {
			// Before the home loads, the server's image points at a file it lacks, so the download
			// fails.
			teacher().put("image", "gone.jpg");
		}
		MainActivity home = home();
		File cached = new File(Environment.getExternalStorageDirectory(), "myHead/head.jpg");
		cached.getParentFile().mkdirs();
		byte[] earlier = get(server.base() + "/wyy/Uploads/Picture/u2.jpg"); // cached on an earlier start
		// A cached head is written before the me page is shown.
		Files.write(cached.toPath(), earlier);
		HomeTest.tab(home, MainActivity.TAB_ME);
		ImageView avatar = (ImageView) home.findViewById(R.id.img_photo);
		// The avatar falls back to ic_error when the download fails.
		waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.ic_error);
		Thread.sleep(1500); // the me page writes the head file a second after drawing
		// The cached bytes must be unchanged, so a failed download must not replace the file.
		assertArrayEquals(earlier, Files.readAllBytes(cached.toPath()));
	}
}
