/*
 * Calls app classes directly, as their users would, rather than through a screen: the picture
 * adapter's cache path, the friend adapter's tap-to-expand rows, the raw HTTP helper, the teacher
 * table in the local database and the activity stack manager. Each test builds only what that
 * class needs, such as a bare Activity, a list of beans or a database helper. Steps that depend on
 * a network reply or on background threads poll with waitFor instead of asserting at once.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brabeno.jallatix.activity.LoginActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.adapter.GoodFriendAdapter;
import com.brabeno.jallatix.adapter.TextImageAdapter;
import com.brabeno.jallatix.bean.GoodFriendInfo;
import com.brabeno.jallatix.bean.ItemTextImage;
import com.brabeno.jallatix.database.MySQLiteOpenHelper;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.manager.DataBaseManager;
import com.brabeno.jallatix.util.DataInteractionUtil;
import com.brabeno.jallatix.util.ImageLoader;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The parts no screen calls, each called as a caller would. */
public class StandalonePartsTest extends AppTestCase {

	/**
	 * Reads the picture now set on a row's image view. It is null while nothing has been set, as
	 * just after getView and before the download ends. The cast expects the adapter to set a
	 * BitmapDrawable or nothing.
	 */
	private static Object bitmapOf(View row) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) row.findViewById(R.id.image)).getDrawable();
		return d == null ? null : d.getBitmap();
	}

	@Test
	public void textImageAdapterLoadsThePictureThroughMemoryAndDiskCache() {
		// A bare Activity serves as the adapter's context, so no app screen or login is involved.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<ItemTextImage> items = new ArrayList<ItemTextImage>();
		ItemTextImage item = new ItemTextImage();
		item.setText("托福听力");
		item.setWebUrl(Tools.URLIMG + "p1.jpg");
		items.add(item);
		final TextImageAdapter adapter = new TextImageAdapter(activity, items);
		final FrameLayout parent = new FrameLayout(activity);
		// A row with no convertView, so the adapter inflates and binds from scratch. This first
		// call can only start the download, which is why the image is still empty right after it.
		View row = adapter.getView(0, null, parent);
		assertEquals("托福听力", ((TextView) row.findViewById(R.id.text)).getText().toString());
		assertNull(bitmapOf(row));
		// downloaded on the pool, then served from the memory cache
		waitFor(() -> bitmapOf(adapter.getView(0, null, parent)) != null);
		// a new adapter has an empty memory cache: once every download has saved it, the picture comes from the disk cache
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(ImageLoader.class.getName()))));
		// The wait above scans every live thread's stack for frames whose class name starts with
		// ImageLoader's name, which also matches its nested and anonymous classes. It passes only
		// once no thread is running loader code. A new adapter starts with an empty memory cache,
		// so a bitmap here has to come from disk.
		assertNotNull(bitmapOf(new TextImageAdapter(activity, items).getView(0, null, parent)));
	}

	@Test
	public void goodFriendAdapterShowsTheTappedRowsDetails() {
		MainActivity home = home(); // logged in, image loader set up
		ArrayList<GoodFriendInfo> friends = new ArrayList<GoodFriendInfo>();
		for (String uid : new String[] { "2", "3" }) {
			GoodFriendInfo info = new GoodFriendInfo();
			info.setId(uid);
			info.setType("3");
			friends.add(info);
		}
		// The adapter gets item_message as its row layout, and the test then looks up img_photo,
		// gone_ll and gone_school in the rows it inflates.
		GoodFriendAdapter adapter = new GoodFriendAdapter(home, R.layout.item_message, friends);
		ListView parent = new ListView(home);
		// Both rows are inflated separately, so each has its own view tree and visibility state.
		// li is passed back as a convertView at the end.
		View li = adapter.getView(0, null, parent), zhang = adapter.getView(1, null, parent);
		// performClick returns true only when a click listener is set, so this also checks that
		// the photo is tappable.
		assertTrue(li.findViewById(R.id.img_photo).performClick());
		// Tapping row 0 must leave the detail area of row 1 hidden.
		assertEquals(View.GONE, zhang.findViewById(R.id.gone_ll).getVisibility());
		// The school line is filled in after a reply arrives, so it is polled rather than read at
		// once.
		waitFor(() -> text(li, R.id.gone_school).equals("学校:人大附中"));
		// the row recycled for another friend hides the details
		assertEquals(View.GONE, adapter.getView(1, li, parent).findViewById(R.id.gone_ll).getVisibility());
	}

	@Test
	public void sendHttpRequestReturnsTheLoginReply() throws Exception {
		// sendHttpRequest takes a ready-made form body and returns the reply text unparsed. With
		// the right password and type 2, the reply is JSON carrying a non-empty token.
		String reply = new DataInteractionUtil()
				.sendHttpRequest("username=" + TEACHER + "&password=d92e11695333f1e23b348b069b7d70ce&type=2");
		assertTrue(new JSONObject(reply).getString("token").length() > 0);
		// A wrong password gives the bare code 1015 rather than JSON, which is the code
		// BackendServer's login case returns when the password does not match. Callers therefore
		// cannot assume the reply parses.
		assertEquals("1015", new DataInteractionUtil().sendHttpRequest("username=" + TEACHER + "&password=x&type=2"));
	}

	@Test
	public void dataBaseManagerUpdatesAndReadsTheTeacherTable() {
		// Built directly on the application context, with no activity involved.
		DataBaseManager manager = new DataBaseManager(new MySQLiteOpenHelper(RuntimeEnvironment.getApplication()));
		ContentValues values = new ContentValues();
		values.put("course", "听力");
		// The row id returned by insertTeacher becomes the _id selection argument below.
		long id = manager.insertTeacher(values);
		values.put("course", "口语");
		// The same ContentValues is reused with course overwritten, so the update writes 口语 over
		// the row that was inserted as 听力.
		manager.updateTeacher(values, "_id=?", new String[] { String.valueOf(id) });
		Cursor cursor = manager.getTeacherCursor();
		// Exactly one row shows that the update changed the row in place rather than adding a
		// second one. This also needs the table to start empty.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("口语", cursor.getString(cursor.getColumnIndex("course")));
		cursor.close();
	}

	@Test
	public void appManagerPopsAndExits() {
		// AppManager is a process-wide singleton, so its stack can still hold activities from
		// earlier tests. It is cleared first so the order below starts from nothing, and the null
		// check covers a stack that has not been created yet.
		AppManager manager = AppManager.getInstance();
		if (manager.getStack() != null) {
			manager.getStack().clear();
		}
		// The assertions rely on each launched LoginActivity being pushed onto AppManager's stack,
		// with second on top.
		LoginActivity first = launch();
		LoginActivity second = launch();
		assertSame(second, manager.getLastActivity());
		// Popping finishes the top activity and removes it, which leaves first on top again.
		manager.popActivity();
		assertTrue(second.isFinishing());
		assertSame(first, manager.getLastActivity());
		// exitApp must finish what is left and empty the stack.
		manager.exitApp(first);
		assertTrue(first.isFinishing());
		assertTrue(manager.getStack().isEmpty());
		// Popping an empty stack must not throw.
		manager.popActivity(); // nothing left to pop
	}
}
