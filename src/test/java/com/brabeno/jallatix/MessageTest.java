/*
 * Covers the messaging side of the app against the test server and the IM SDK running inside the
 * test: the conversation list, one-to-one chat with text, pictures and voice, the friend list and
 * search, the address book and the desk-message path. Helpers reach each screen as a user would,
 * from the message tab through the add popup to the friend list and then a chat. sendAs and
 * allSent act as other users through the same SDK. The chat database and Tools' static list and
 * map are read to check what arrived. resetIm logs out first, so each test's login starts fresh.
 */
package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.brabeno.jallatix.activity.*;
import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.util.Tools;
import com.jallatix.activity.GoodFriendActivity;
import com.jallatix.activity.R;
import com.yuntongxun.ecsdk.*;
import com.yuntongxun.ecsdk.core.NativeMCMMessageServiceImpl;
import com.yuntongxun.ecsdk.core.bh;
import com.yuntongxun.ecsdk.core.e.d;
import com.yuntongxun.ecsdk.im.*;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

/** The message tab, the chat, friends, the address book and the desk-message channel. */
public class MessageTest extends AppTestCase {

	/**
	 * IM accounts: the teacher, two friends, and an account that is no friend of the teacher.
	 */
	static final String ME = TEACHER, LI = "13800000002", ZHANG = "13800000003", STRANGER = "13800000006";

	@Before
	public void resetIm() {
		ECDevice.logout(null); // the last test's user
	}

	private MainActivity messageTab() {
		MainActivity home = home();
		home.showTab(MainActivity.TAB_MESSAGE);
		waitFor(() -> home.findViewById(R.id.message_info) != null);
		return home;
	}

	private static String store() {
		// The app saves friend avatars, pictures and voice clips under this folder in external
		// storage.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/";
	}

	/** Back on the message tab, as after leaving a chat: the tab shows again and reloads. */
	private static ListView conversations(MainActivity home) {
		// Switching to another tab and back makes the message tab show again and reload its
		// conversations.
		home.showTab(MainActivity.TAB_COURSE);
		waitFor(() -> true);
		home.showTab(MainActivity.TAB_MESSAGE);
		waitFor(() -> home.findViewById(R.id.message_info) != null);
		return (ListView) home.findViewById(R.id.message_info);
	}

	private static View row(ListView list, int i) {
		// Builds a new view for position i without a recycled one, so it also works for rows that
		// are not laid out on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Opens the friend screen. Once the reply's thread has fetched the last listed user's avatar, the list is still
	 * empty: the friends reach it on the main thread. The server answers once the screen is up.
	 */
	private GoodFriendActivity friendScreen(Intent intent, String lastIm) throws Exception {
		GoodFriendActivity screen;
		synchronized (server) {
			// Holding the server's lock while the screen starts keeps the server's reply back
			// until the screen is up.
			screen = open(GoodFriendActivity.class, intent);
		}
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_goodfriend)).getAdapter();
		File avatar = new File(store() + "haoyou_img/" + lastIm + ".jpg");
		// Polls every 20 ms, for up to 10 s, until the reply's thread has saved the last user's
		// avatar. The list must then still be empty.
		for (long end = System.currentTimeMillis() + 10000; !avatar.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		assertEquals(0, adapter.getCount());
		waitFor(() -> adapter.getCount() > 0);
		return screen;
	}

	/** "+" → 添加好友 → 我的好友: the friend list. */
	private GoodFriendActivity friends(MainActivity home) throws Exception {
		click(home, R.id.iv_add);
		assertTrue(popup().getContentView().findViewById(R.id.re_search_friends).performClick());
		AddFriendActivity add = open(AddFriendActivity.class, nextStarted(home, AddFriendActivity.class));
		click(add, R.id.tv_my_collection);
		// The last friend listed decides when the reply's thread is done; the finished list holds
		// four friends.
		GoodFriendActivity friends = friendScreen(nextStarted(add, GoodFriendActivity.class), "13800000005");
		assertEquals(4, ((ListView) friends.findViewById(R.id.lv_goodfriend)).getAdapter().getCount());
		return friends;
	}

	/** Opens the chat with the friend in row i of the friend list. */
	private ActivityController<ChatActivity> chatWith(MainActivity home, int i) throws Exception {
		GoodFriendActivity friends = friends(home);
		ListView list = (ListView) friends.findViewById(R.id.lv_goodfriend);
		list.performItemClick(row(list, i), i, i);
		// Built through a controller so tests can pause, stop and restart the chat.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
				nextStarted(friends, ChatActivity.class)).setup();
		waitFor(() -> true); // the chat logs in to the IM SDK
		return chat;
	}

	/** A message another user sends through the IM SDK. */
	private static void sendAs(String from, String to, ECMessage.Type type, ECMessageBody body) {
		ECMessage msg = ECMessage.createECMessage(type);
		// setForm sets the sender, so the SDK sends the message as if it came from that user.
		msg.setForm(from);
		msg.setTo(to);
		msg.setBody(body);
		ECDevice.getECChatManager().sendMessage(msg, null);
	}

	/** Waits until the IM SDK has handed over all sent messages (it sends one after another). */
	private static void allSent() {
		boolean[] done = { false };
		// The SDK sends in order, so once this extra empty text message completes, every message
		// sent before it has been handed over.
		ECDevice.getECChatManager().sendMessage(ECMessage.createECMessage(ECMessage.Type.TXT), new ECChatManager.OnSendMessageListener() {
			public void onSendMessageComplete(ECError e, ECMessage m) { done[0] = true; }
			public void onProgress(String id, int total, int progress) { }
			public void onComplete(ECError e) { }
		});
		waitFor(() -> done[0]);
	}

	private byte[] picture(String name) throws Exception {
		// Reads the picture's bytes from the test server, either to save them as a file or to
		// compare lengths.
		return new URL(server.base() + "/wyy/Uploads/Picture/" + name).openStream().readAllBytes();
	}

	private static File write(String path, byte[] data) throws Exception {
		File f = new File(path);
		// Parent folders are created first, so paths under the app's store can be written before
		// the app itself has made them.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	private static List<ChatInfo> history(Activity a, String you) {
		// The records the chat database holds between the teacher and the given account. Tests
		// count them to see that a send or a receipt was saved.
		return new ChatDao(a).search_feilei_OInfo(ME, you);
	}

	@Test
	public void conversationListShowsUnreadBadgeAndANewContactsAvatar() throws Exception {
		synchronized (server) { // a user who is no friend of the teacher
			JSONArray users = server.data().getJSONArray("users");
			// A copy of user 3 with a new uid and IM account, so the stranger's avatar is that
			// user's u4.jpg.
			users.put(new JSONObject(users.get(3).toString()).put("uid", "6").put("user_im", STRANGER));
		}
		MainActivity home = messageTab();
		chatWith(home, 0);
		sendAs(STRANGER, ME, ECMessage.Type.TXT, new ECTextMessageBody("在吗"));
		File avatar = new File(store() + "haoyou_img/" + STRANGER + ".jpg");
		// The stranger's message gets a chatmap entry and an avatar download, but it is not added
		// to the list of the chat open with friend 0.
		waitFor(() -> Tools.chatmap.get(STRANGER) != null && avatar.length() > 0);
		assertEquals(picture("u4.jpg").length, avatar.length());
		assertEquals(0, Tools.list.size());

		ListView list = conversations(home);
		assertEquals(1, list.getAdapter().getCount());
		View stranger = row(list, 0);
		assertEquals("在吗", text(stranger, R.id.tv_info));
		// With no nickname known, the row shows the sender's account.
		assertEquals(STRANGER, text(stranger, R.id.tv_title)); // not the open friend's name
		assertEquals(View.VISIBLE, stranger.findViewById(R.id.red_spot).getVisibility());
		list.performItemClick(stranger, 0, 0);
		Intent open = nextStarted(home, ChatActivity.class);
		assertEquals(STRANGER, open.getStringExtra("haoyou"));
		assertEquals(ME, open.getStringExtra("my"));
		open(ChatActivity.class, open);
		// Tools.list holds one map per message, keyed false for received messages and true for
		// sent ones, as the checks below show.
		assertEquals("0x11*在吗", Tools.list.get(0).get(false));
		// Opening the conversation clears its unread spot.
		assertEquals(View.GONE, row(conversations(home), 0).findViewById(R.id.red_spot).getVisibility());

		click(home, R.id.iv_add);
		assertTrue(popup().getContentView().findViewById(R.id.re_build_group).performClick());
		nextStarted(home, BuildGroupActivity.class);
	}

	@Test
	public void chatSendsTextPictureAndVoiceAndStoresEach() throws Exception {
		MainActivity home = messageTab();
		ChatActivity chat = chatWith(home, 0).get();

		type(chat, R.id.activity_chat_et, "明天见");
		click(chat, R.id.activity_chat_send_btn);
		waitFor(() -> history(chat, LI).size() == 1);

		click(chat, R.id.activity_chat_img_add);
		assertTrue(popup().getContentView().findViewById(R.id.img_photo_graph).performClick());
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The first result arrives before any file exists at the camera's output path, so nothing
		// is sent. The second comes after u2.jpg is written there.
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null); // the camera saved no file: nothing is sent
		write(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), picture("u2.jpg"));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> history(chat, LI).size() == 2);
		String photo = history(chat, LI).get(1).getMessage();
		// substring(5) drops the five-character type prefix, as in the 0x13* voice pattern below.
		// What is left is the saved picture's path, which must be a non-empty file under img_100.
		assertTrue(photo, photo.startsWith(Tools.Photo + store() + "img_100/") && new File(photo.substring(5)).length() > 0);

		click(chat, R.id.activity_chat_add_btn);
		waitFor(() -> true);
		View record = chat.findViewById(R.id.bntRecord);
		int[] at = new int[2];
		record.getLocationInWindow(at);
		// A press and release one pixel right of and one pixel above the record button's window
		// position. The clip saved under hq_100 becomes the third record.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] - 1, 0));
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] - 1, 0));
		waitFor(() -> history(chat, LI).size() == 3);
		String voice = history(chat, LI).get(2).getMessage();
		assertTrue(voice, voice.matches("0x13\\*" + store() + "hq_100/\\d+\\.amr"));
		// All three sends are in the chat's list, keyed true, in the order they were sent.
		assertEquals("[{true=0x11*明天见}, {true=" + photo + "}, {true=" + voice + "}]", Tools.list.toString());

		View li = row(conversations(home), 0);
		assertEquals("李明", text(li, R.id.tv_title));
		// The conversation row shows the last message, the voice clip, by its label.
		assertEquals("[语音]", text(li, R.id.tv_info));
	}

	@Test
	public void friendsMessagesShowAtOnceAndTheirFilesAreFetched() throws Exception {
		ActivityController<ChatActivity> controller = chatWith(messageTab(), 0);
		ChatActivity chat = controller.get();
		sendAs(LI, ME, ECMessage.Type.TXT, new ECTextMessageBody("老师好"));
		waitFor(() -> Tools.list.size() == 1);
		ListView list = (ListView) chat.findViewById(R.id.activity_chat_lv);
		assertEquals("老师好", text(row(list, 0), R.id.tv_you));
		assertEquals(Integer.valueOf(0), Tools.chatmap.get(LI));

		ECImageMessageBody image = new ECImageMessageBody();
		image.setLocalUrl(write(store() + "out/p.jpg", picture("u4.jpg")).getPath());
		sendAs(LI, ME, ECMessage.Type.IMAGE, image);
		waitFor(() -> Tools.list.size() == 2 && new File(Tools.list.get(1).get(false).substring(5)).length() > 0);
		// Received pictures are saved under img_99, while sent ones go to img_100.
		assertTrue(Tools.list.get(1).get(false).startsWith(Tools.Photo + store() + "img_99/"));

		sendAs(LI, ME, ECMessage.Type.VOICE, new ECVoiceMessageBody(write(store() + "out/v.amr", "#!AMR\n".getBytes()), 2));
		// The voice body is six bytes, "#!AMR\n". A saved copy of length 6 under hq_99 means the
		// whole clip was fetched.
		waitFor(() -> Tools.list.size() == 3 && new File(Tools.list.get(2).get(false).substring(5)).length() == 6);
		String clip = Tools.list.get(2).get(false).substring(5);
		assertTrue(clip.startsWith(store() + "hq_99/") && history(chat, LI).size() == 3);

		// a voice tap after the screen was stopped plays again
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<android.media.MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// EMULATE makes calls made in a wrong player state throw, so reusing a released player
			// would fail here.
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // throws as a phone does
			players.add(player);
		});
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		row(list, 2).findViewById(R.id.tv_you_img_btn).dispatchTouchEvent(down);
		assertTrue(players.get(0).isPlaying());
		controller.pause().stop();
		controller.restart().resume();
		// After stop and restart, a second tap creates a new player, which must also be playing.
		row(list, 2).findViewById(R.id.tv_you_img_btn).dispatchTouchEvent(down);
		assertTrue(players.get(1).isPlaying());
		controller.pause().stop();
	}

	@Test
	public void offlineMessagesArriveAtLoginInTheirConversations() throws Exception {
		MainActivity home = messageTab();
		sendAs(LI, ME, ECMessage.Type.TXT, new ECTextMessageBody("早上好"));
		sendAs(ZHANG, ME, ECMessage.Type.TXT, new ECTextMessageBody("晚上好"));
		// Both messages are sent before the chat logs the teacher in, so they are delivered at
		// login.
		allSent();
		ChatActivity chat = chatWith(home, 0).get();
		// The second friend's message lands in its own history, even though the open chat is with
		// the first friend.
		waitFor(() -> history(chat, ZHANG).size() == 1);

		ListView list = conversations(home);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("早上好", text(row(list, 0), R.id.tv_info));
		assertEquals("晚上好", text(row(list, 1), R.id.tv_info));
		list.performItemClick(row(list, 1), 1, 1);
		open(ChatActivity.class, nextStarted(home, ChatActivity.class));
		// Opening the second conversation loads only its own message, keyed false because it was
		// received.
		assertEquals("[{false=0x11*晚上好}]", Tools.list.toString());
	}

	@Test
	public void friendListSearchAndDetails() throws Exception {
		MainActivity home = messageTab();
		GoodFriendActivity friends = friends(home);
		ListView list = (ListView) friends.findViewById(R.id.lv_goodfriend);
		View liu = row(list, 3);
		assertEquals("刘老师", text(liu, R.id.tv_title));
		assertEquals("老师", text(liu, R.id.tv_info));
		assertTrue(new File(store() + "haoyou_img/" + LI + ".jpg").length() > 0);
		assertTrue(liu.findViewById(R.id.img_photo).performClick());
		// Tapping the avatar fills the hidden detail fields once the server answers.
		waitFor(() -> text(friends, R.id.gone_city).length() > 0);
		assertEquals("性别:女", text(friends, R.id.gone_sex));
		assertEquals("教课类型:口语,写作", text(friends, R.id.gone_school));
		assertEquals("所在城市:上海市", text(friends, R.id.gone_city));
		synchronized (server) { // a subject code the app has no label for
			// The app has no label for subject code 5, so the teaching type falls back to the
			// no-note text.
			server.data().getJSONArray("users").getJSONObject(4).put("subject", "5");
		}
		assertTrue(liu.findViewById(R.id.img_photo).performClick());
		waitFor(() -> text(friends, R.id.gone_school).equals("教课类型:没有备注"));

		AddFriendActivity add = open(AddFriendActivity.class, new Intent());
		type(add, R.id.et_friend_username, "张小雨");
		click(add, R.id.iv_search_friend);
		// A search by nickname opens the same friend screen with only the match, and that match's
		// avatar is the one waited for.
		GoodFriendActivity found = friendScreen(nextStarted(add, GoodFriendActivity.class), ZHANG);
		ListView result = (ListView) found.findViewById(R.id.lv_goodfriend);
		assertEquals(1, result.getAdapter().getCount());
		assertEquals("张小雨", text(row(result, 0), R.id.tv_title));
	}

	@Test
	public void addressBookListsThePhonesContactsAndPicksThemForAGroup() {
		// The first contact's number contains a space and a dash, yet the chat below opens with
		// LI. The number therefore matches that friend's IM account once the space and dash are
		// ignored.
		Contacts.register(new String[] { "1", "Alice", "138 0000-0002" }, new String[] { "2", "Bob", "13900000009" });
		MainActivity home = messageTab();
		click(home, R.id.iv_the_address_book);
		AddressBookActivity book = open(AddressBookActivity.class, nextStarted(home, AddressBookActivity.class));
		// The address book starts its loading screen for a result. A cancelled result still leaves
		// the contact list filled.
		Intent load = shadowOf(book).getNextStartedActivityForResult().intent;
		LoadingActivity loading = open(LoadingActivity.class, load);
		waitFor(() -> loading.isFinishing());
		shadowOf(book).receiveResult(load, Activity.RESULT_CANCELED, null);
		waitFor(() -> true);
		ListView list = (ListView) book.findViewById(R.id.lv_address_book_info);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob", text(row(list, 1), R.id.tv_name));

		list.performItemClick(row(list, 0), 0, 0);
		Intent chat = nextStarted(book, ChatActivity.class);
		assertEquals(LI, chat.getStringExtra("haoyou")); // the contact's number is 李明's IM account
		assertEquals(ME, chat.getStringExtra("my"));
		assertEquals("Alice", text(open(ChatActivity.class, chat), R.id.activity_base_tv));

		click(book, R.id.ll_new_friend);
		nextStarted(book, AddFriendActivity.class);
		click(book, R.id.ll_a_group_chat);
		BuildGroupActivity group = open(BuildGroupActivity.class, nextStarted(book, BuildGroupActivity.class));
		// The group screen's own contact load is answered OK with no data.
		shadowOf(group).receiveResult(shadowOf(group).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		waitFor(() -> true);
		ListView contacts = (ListView) group.findViewById(R.id.lv_build_group_info);
		View grid = group.findViewById(R.id.gv_info);
		// Tapping a contact once adds it to the chosen grid and shows the grid. Tapping it again
		// removes it and hides the grid.
		contacts.performItemClick(row(contacts, 1), 1, 1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals("{name=Bob}", ((GridView) grid).getAdapter().getItem(0).toString());
		contacts.performItemClick(row(contacts, 1), 1, 1);
		assertEquals(View.GONE, grid.getVisibility());
	}

	@Test
	public void deskMessageSendsThroughTheNativeCallAndItsResultReachesItsListener() {
		// The message text ends in a NUL character.
		bh sent = NativeMCMMessageServiceImpl.sendMessage(NativeMCMMessageServiceImpl.McmEventType.UserEvt_SendMSG,
				"kf01", "你好\0");
		ECMessage ok = ECMessage.createECMessage(ECMessage.Type.TXT), lost = ECMessage.createECMessage(ECMessage.Type.TXT);
		ECError[] results = new ECError[2];
		d.a(String.valueOf(sent.b), ok, (ECDeskManager.OnSendDeskMessageListener) (e, m) -> results[0] = e);
		d.a(String.valueOf(sent.b + 1), lost, (ECDeskManager.OnSendDeskMessageListener) (e, m) -> results[1] = e);
		NativeMCMMessageServiceImpl service = new NativeMCMMessageServiceImpl(RuntimeEnvironment.getApplication(),
				new ECHandlerHelper());
		// Status 200 must reach the first listener as SUCCESS, and status 408 must reach the
		// second listener with 408 as its error code.
		service.onMCMMessageServiceCallback(3, "", 200, sent.b);
		service.onMCMMessageServiceCallback(3, "", 408, sent.b + 1);
		waitFor(() -> results[0] != null && results[1] != null);
		assertEquals(ECError.SUCCESS, results[0].errorCode);
		assertEquals(408, results[1].errorCode);
	}
}
