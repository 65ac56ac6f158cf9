/*
 * Exercises the discover feed on the home screen against the test server. openTab taps the tab and
 * opens the loading screen that the first request starts, and openFeed waits for the first ten
 * posts. The tests then page, pull to refresh, praise, comment, reply and post, checking both the
 * list and the server's data. Every helper reads the feed through the home and lv fields that
 * openTab sets, so each test begins with openTab or openFeed. row maps post numbers to list rows
 * past the pull header, and later moves the main looper's clock on for the feed's delayed updates.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.view.XListView;
import com.example.testpic.PublishedActivity;
import com.jallatix.activity.R;
import com.nostra13.example.universalimageloader.ImagePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The discover feed on the teacher's home. */
public class DiscoverTest extends AppTestCase {

	private MainActivity home;
	private XListView lv;

	/** Logs in, taps the discover tab and returns the loading screen the first page is asked for behind. */
	private LoadingActivity openTab() {
		home = home();
		((ViewGroup) home.findViewById(R.id.relativeLayout1)).getChildAt(MainActivity.TAB_DISCOVER).performClick();
		// the tab's fragment asks for page 0 and starts the loading screen, which the system opens at once
		home.getSupportFragmentManager().executePendingTransactions();
		lv = (XListView) home.findViewById(R.id.fragment_discover_lv);
		// The loading screen was started by the fragment's first request. Opening it here lets it
		// run and then finish once the page arrives.
		return open(LoadingActivity.class, shadowOf(home).getNextStartedActivity());
	}

	/** Opens the tab and waits for the first page behind the loading screen. */
	private void openFeed() {
		LoadingActivity loading = openTab();
		// 64 is the width of the seeded pictures, so this also waits for the newest post's avatar
		// to load, not just the stub.
		waitFor(() -> loading.isFinishing() && posts() == 10 && shown(row(0), R.id.item_discover_people_iv) == 64);
	}

	@Test
	public void anEmptyFeedClosesTheLoadingScreen() throws Exception {
		synchronized (server) {
			server.data().put("posts", new JSONArray());
		}
		LoadingActivity loading = openTab();
		// With no posts the feed shows the no-more-data toast, and the loading screen must still
		// close.
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(loading.isFinishing());
	}

	/** Posts in the feed (the list also holds the pull header and the "more" footer). */
	private int posts() {
		// For example, an adapter count of 12 after the first page means 10 posts.
		return lv.getAdapter().getCount() - 2;
	}

	/** The row on screen for post i of the feed (0 = the newest), scrolled into view. */
	private View row(int i) {
		// Post i sits at list position i+1, behind the header. If that position is off screen, the
		// list is scrolled to it and the main looper idled so the rows get laid out.
		if (i + 1 < lv.getFirstVisiblePosition() || i + 1 > lv.getLastVisiblePosition()) {
			lv.setSelection(i + 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Child views exist only for visible positions: for post 12 with first visible position
		// 10, the row is child 3.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	/** Width of the picture an image view shows: 64 for the server's seeded pictures, 24 for the stub. */
	private static int shown(View row, int id) {
		Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
		// Anything but a bitmap, including no picture at all, counts as width 0.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** Lets the feed's wait after a pull (2 s, 1.5 s for more) pass on the clock until the condition holds. */
	private static void later(Callable<Boolean> done) {
		waitFor(() -> {
			// Each poll moves the paused main looper's clock by 500 ms, so a 2 s wait has passed
			// after about four polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return done.call();
		});
	}

	/** A finger pulling the list down from its top. */
	private void pullDown() {
		// The pull must begin with the list at its top, or the drag would scroll the list instead
		// of pulling the header.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Ten moves from y 40 to 400 in 40 px steps drag 380 px in all from the press at y 20,
		// ending at the lift at 400.
		for (int y = 40; y <= 400; y += 40) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	private JSONObject post(String id) throws Exception {
		synchronized (server) {
			for (int i = 0; i < server.data().getJSONArray("posts").length(); i++) {
				JSONObject p = server.data().getJSONArray("posts").getJSONObject(i);
				// Returns a copy made inside the lock, so the caller can read it while the server
				// changes its own object. Returns null when no post has that id.
				if (p.getString("id").equals(id)) return new JSONObject(p.toString());
			}
		}
		return null;
	}

	private JSONObject lastComment() throws Exception {
		synchronized (server) {
			JSONArray a = server.data().getJSONArray("comments");
			// The newest comment is the array's last entry. An empty array makes getJSONObject
			// throw.
			return new JSONObject(a.getJSONObject(a.length() - 1).toString());
		}
	}

	private View firstComment(int post) {
		return ((ListView) row(post).findViewById(R.id.lv_pinglun)).getChildAt(0);
	}

	@Test
	public void firstPageShowsThePostsWithTheirPictures() {
		openFeed();
		View top = row(0);
		assertEquals("分享一份写作模板。", text(top, R.id.item_discover_content_tv));
		assertEquals("老师", text(top, R.id.item_discover_type_tv));
		assertEquals("0", text(top, R.id.item_discover_love_tv));
		waitFor(() -> shown(row(0), R.id.item_discover_content1_iv) == 64);
		assertEquals(View.GONE, row(0).findViewById(R.id.item_discover_content2_iv).getVisibility());
		View withComment = row(1);
		assertEquals("模考成绩出来了。", text(withComment, R.id.item_discover_content_tv));
		assertEquals("1", text(withComment, R.id.item_discover_msg_tv));
		assertEquals(1, ((ListView) withComment.findViewById(R.id.lv_pinglun)).getAdapter().getCount());
	}

	@Test
	public void moreUntilTheEndThenPullToRefresh() throws Exception {
		openFeed();
		View more = lv.findViewById(R.id.xlistview_footer_content);
		assertTrue(more.performClick());
		// One tap on the footer loads the remaining three posts: 10 + 3 = 13.
		later(() -> posts() == 13);
		assertEquals("雅思写作大作文，先列提纲再动笔。", text(row(12), R.id.item_discover_content_tv));
		assertTrue(more.performClick());
		// A second tap finds nothing more: the count stays 13 and the feed shows its toast.
		later(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, posts());
		synchronized (server) { // another user posts meanwhile
			// A post added on the server after the last page was loaded, so only a refresh can
			// show it.
			server.data().getJSONArray("posts").put(new JSONObject().put("id", "14").put("uid", "2").put("theme", "新的一天")
					.put("photo", "").put("addtime", "" + System.currentTimeMillis() / 1000).put("praisers", new JSONArray()));
		}
		pullDown();
		assertTrue(lv.getPullRefreshing());
		// A refresh goes back to a single page of 10, with the new post 14 as the newest.
		later(() -> posts() == 10 && text(row(0), R.id.item_discover_content_tv).equals("新的一天"));
		assertEquals(null, shadowOf(home).getNextStartedActivity()); // the pull opened no picture
	}

	@Test
	public void tappingAPhotoOpensThePagerOnThePostsPhotos() {
		openFeed();
		assertTrue(row(3).findViewById(R.id.ll_this1).performClick());
		waitFor(() -> true);
		Intent pager = shadowOf(home).getNextStartedActivity();
		String[] photos = pager.getStringArrayExtra(ImagePagerActivity.IMAGES);
		assertEquals(2, photos.length);
		// The second photo's address is the server base from the jallatix.server property plus the
		// upload path.
		assertEquals(System.getProperty("jallatix.server") + "/wyy/Uploads/Theme/p5.jpg", photos[1]);
	}

	@Test
	public void theHeartPraisesOnceAndShowsTheNewCount() throws Exception {
		openFeed();
		assertTrue(row(0).findViewById(R.id.item_discover_love_iv_final).performClick());
		// The count rises before the server answers. The server then lists the teacher, uid 1,
		// once as a praiser.
		assertEquals("1", text(row(0), R.id.item_discover_love_tv));
		waitFor(() -> post("13").getJSONArray("praisers").toString().equals("[\"1\"]"));
		lv.setSelection(5); // scrolled away and back: the row is built again
		waitFor(() -> true);
		// After the row is rebuilt, the heart must still know the post is praised, so a second tap
		// leaves the count at 1.
		assertTrue(row(0).findViewById(R.id.item_discover_love_iv_final).performClick());
		assertEquals("1", text(row(0), R.id.item_discover_love_tv));
	}

	@Test
	public void aCommentShowsAtOnceAndAfterARefresh() throws Exception {
		openFeed();
		View top = row(0);
		((TextView) top.findViewById(R.id.et_send_message)).setText("写得好");
		assertTrue(top.findViewById(R.id.btn_send_message).performClick());
		waitFor(() -> true); // the list draws again
		// The comment count and the comment list update locally before the server has stored the
		// comment.
		assertEquals("1", text(row(0), R.id.item_discover_msg_tv));
		ListView comments = (ListView) row(0).findViewById(R.id.lv_pinglun);
		assertEquals(1, comments.getAdapter().getCount());
		waitFor(() -> lastComment().optString("tid").equals("13"));
		assertEquals("写得好", lastComment().getString("comment"));
		pullDown();
		later(() -> !lv.getPullRefreshing());
		// After the refresh the comment comes from the server's copy, which fills in the sender's
		// name.
		waitFor(() -> text(firstComment(0), R.id.tv_pinglun_user).equals("王老师")); // the server's copy
		assertEquals("写得好", text(firstComment(0), R.id.tv_pinglun_huifu_content));
	}

	/** Taps entry i of a post's comments and sends text as the answer. */
	private void reply(int post, int i, String text) {
		ListView comments = (ListView) row(post).findViewById(R.id.lv_pinglun);
		// Clicking a comment entry selects it as the one being answered, so the next send becomes
		// a reply.
		assertTrue(comments.performItemClick(comments.getChildAt(i), i, i));
		TextView box = (TextView) row(post).findViewById(R.id.et_send_message);
		box.setText(text);
		assertTrue(row(post).findViewById(R.id.btn_send_message).performClick());
		waitFor(() -> true);
	}

	@Test
	public void aReplyToACommentShowsUnderItAtOnceAndAfterARefresh() throws Exception {
		openFeed();
		assertEquals("下周课表已排好，请同学们查看。", text(row(3), R.id.item_discover_content_tv));
		reply(3, 0, "好的");
		View mine = ((ListView) row(3).findViewById(R.id.lv_pinglun)).getChildAt(1);
		assertEquals("张小雨", text(mine, R.id.tv_pinglun_beiuser));
		assertEquals("好的", text(mine, R.id.tv_pinglun_huifu_content));
		waitFor(() -> lastComment().optString("comment").equals("好的"));
		// pid names the answered comment, 7, the first entry under post 3.
		assertEquals("7", lastComment().getString("pid"));
		assertEquals("3", lastComment().getString("fid"));
		pullDown();
		later(() -> !lv.getPullRefreshing());
		waitFor(() -> ((ListView) row(3).findViewById(R.id.lv_pinglun)).getAdapter().getCount() == 2
				&& text(((ListView) row(3).findViewById(R.id.lv_pinglun)).getChildAt(1), R.id.tv_pinglun_user).equals("王老师"));
	}

	@Test
	public void aReplyToAReplyGoesToItsTopComment() throws Exception {
		openFeed();
		// Entry 2 of post 7's comments is itself a reply, yet the answer's pid is 4, its top
		// comment, and not the reply's own id.
		reply(7, 2, "一起加油"); // 张小雨's answer under 李明's comment 4
		waitFor(() -> lastComment().optString("comment").equals("一起加油"));
		assertEquals("4", lastComment().getString("pid"));
		assertEquals("3", lastComment().getString("fid"));
	}

	@Test
	public void aNewPostWithAPictureComesFirst() throws Exception {
		openFeed();
		assertTrue(home.findViewById(R.id.include_title_right_ib).performClick());
		Intent compose = shadowOf(home).getNextStartedActivity();
		PublishedActivity pub = open(PublishedActivity.class, compose);
		type(pub, R.id.et_info, "今天的作业");
		GridView grid = (GridView) pub.findViewById(R.id.noScrollgridview);
		// Tapping the first grid cell opens a popup, and its photo entry starts the gallery pick
		// answered below.
		assertTrue(grid.performItemClick(grid.getChildAt(0), 0, 0));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		File picture = new File(pub.getCacheDir(), "gallery.jpg");
		// A 100 by 80 JPEG in the cache directory is returned as the gallery pick.
		Bitmap bm = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		bm.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		click(pub, R.id.activity_selectimg_send);
		waitFor(pub::isFinishing);
		assertEquals(PublishedActivity.RESULT_POSTED, shadowOf(pub).getResultCode());
		// The compose screen's result is handed to home directly, which makes the feed reload its
		// first page.
		shadowOf(home).receiveResult(compose, PublishedActivity.RESULT_POSTED, null);
		later(() -> posts() == 10 && text(row(0), R.id.item_discover_content_tv).equals("今天的作业"));
		assertEquals("王老师", text(row(0), R.id.item_discover_name_tv));
		assertEquals("t14_1.jpg", post("14").getString("photo"));
		// 24 is the stub's width, so anything wider means the uploaded picture itself was fetched.
		waitFor(() -> shown(row(0), R.id.item_discover_content1_iv) > 24); // not the stub
	}
}
