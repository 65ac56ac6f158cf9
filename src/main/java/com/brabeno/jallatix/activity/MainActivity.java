/*
 * Runs the four-tab home screen. onCreate prepares the shared image loader and network state,
 * inflates one tab view per entry of the parallel tab arrays and opens the course tab. Clicks go
 * through showTab, which attaches the chosen fragment and detaches the others in one transaction,
 * then repaints the bar. A later intent only raises a flag, and onResumeFragments acts on it by
 * rebuilding the visible "me" page.
 */
package com.brabeno.jallatix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brabeno.jallatix.fragment.CourseArrangeFragment;
import com.brabeno.jallatix.fragment.DiscoverFragment;
import com.brabeno.jallatix.fragment.MessageFragment;
import com.brabeno.jallatix.fragment.MyTeacherFragment;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

/**
 * 老师端主界面：底部四个标签（课程安排、消息、发现、我的），Fragment 显示在 realtabcontent 里，
 * 切换时隐藏的页 detach（保留实例，再显示时重建视图）。清单中为 singleTask，再次打开时回到同一个主界面（onNewIntent）。
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/** 全局图片加载器，onCreate 里初始化，其他界面和适配器共用 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/** 标签下标，showTab 使用 */
	public static final int TAB_COURSE = 0, TAB_MESSAGE = 1, TAB_DISCOVER = 2, TAB_ME = 3;
	/** 各页 Fragment 的 tag（findFragmentByTag 用） */
	private static final String[] TAGS = { "course", "message", "discover", "me" };
	/**
	 * TAGS, TEXTS, FRAGMENTS, ICONS and ICONS_ON are all read by the same tab index, so they must
	 * keep one length and one order; index 2, for example, pairs "discover" with DiscoverFragment
	 * and its two icons.
	 */
	private static final String[] TEXTS = { "课程", "消息", "发现", "我的" };
	private static final Class<?>[] FRAGMENTS = { CourseArrangeFragment.class, MessageFragment.class,
			DiscoverFragment.class, MyTeacherFragment.class };
	private static final int[] ICONS = { R.drawable.icon_course_fragment, R.drawable.icon_message_fragment,
			R.drawable.icon_discovery_black, R.drawable.icon_setting_fragment };
	private static final int[] ICONS_ON = { R.drawable.icon_course_blue, R.drawable.icon_message_blue,
			R.drawable.icon_found_blue, R.drawable.icon_my_blue };
	private static final int COLOR_ON = 0xFF1E88E5;
	private static final int COLOR_OFF = 0xFF757575;

	/**
	 * Filled in onCreate in TAGS order, so a view's position here is its tab index, which onClick
	 * relies on.
	 */
	private View[] tabs = new View[TAGS.length];// 底部标签
	/**
	 * Starts at -1 so the first showTab(TAB_COURSE) is never skipped by the same-tab check.
	 */
	private int current = -1;// 当前标签
	/**
	 * Set by onNewIntent and cleared by onResumeFragments; it carries the reload request to a
	 * point where a fragment transaction can be committed.
	 */
	private boolean reloadMe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		// Window features must be requested before setContentView, or Android rejects the call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Fragment 使用 imageLoader 之前先初始化
		if (!imageLoader.isInited()) {
			// isInited guards against a second init, since the loader is a process-wide singleton
			// that outlives this activity.
			imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		initNetInfo(this);

		LinearLayout bar = (LinearLayout) findViewById(R.id.relativeLayout1);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAGS.length; i++) {
			tabs[i] = inflater.inflate(R.layout.view_tab_item, bar, false);
			((TextView) tabs[i].findViewById(R.id.textview)).setText(TEXTS[i]);
			tabs[i].setOnClickListener(this);
			bar.addView(tabs[i]);
		}
		showTab(TAB_COURSE);
	}

	/** 读取移动网络和 WiFi 的状态到 Tools.mobNetInfo / Tools.wifiNetInfo */
	public static void initNetInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Tools.mobNetInfo = netInfo(cm, ConnectivityManager.TYPE_MOBILE, "MOBILE");
		Tools.wifiNetInfo = netInfo(cm, ConnectivityManager.TYPE_WIFI, "WIFI");
	}

	private static NetworkInfo netInfo(ConnectivityManager cm, int type, String name) {
		NetworkInfo info = cm.getNetworkInfo(type);
		// 设备没有这种网络时返回 null，换成一个未连接的对象，调用方可以直接判断
		return info != null ? info : new NetworkInfo(type, 0, name, "");
	}

	@Override
	public void onClick(View v) {
		// Matches by identity against the views made in onCreate; a click from any other view
		// changes no tab.
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				showTab(i);
			}
		}
	}

	/** 显示第 index 页：第一次显示时创建 Fragment，其余已显示的页 detach */
	public void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Example: with course shown, showTab(TAB_DISCOVER) detaches "course" and adds a new
		// DiscoverFragment on first use or reattaches the detached one later; fragments that are
		// missing or already detached are left alone.
		for (int i = 0; i < TAGS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (f == null) {
					ft.add(R.id.realtabcontent, Fragment.instantiate(this, FRAGMENTS[i].getName()), TAGS[i]);
				} else if (f.isDetached()) {
					ft.attach(f);
				}
			} else if (f != null && !f.isDetached()) {
				ft.detach(f);
			}
		}
		ft.commit();
		current = index;
		// Every tab is repainted, so the previous selection falls back to ICONS and COLOR_OFF
		// without being tracked.
		for (int i = 0; i < tabs.length; i++) {
			boolean on = i == index;
			((ImageView) tabs[i].findViewById(R.id.imageview)).setImageResource(on ? ICONS_ON[i] : ICONS[i]);
			((TextView) tabs[i].findViewById(R.id.textview)).setTextColor(on ? COLOR_ON : COLOR_OFF);
		}
	}

	/** 再次打开主界面（singleTask）：资料改过（Tools.ref）时重新加载“我的”页 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls return this intent rather than the one that first
		// created the activity.
		setIntent(intent);
		// No transaction is committed here; the work waits for onResumeFragments, when the
		// fragment manager has resumed.
		if (Tools.ref) {
			reloadMe = true;
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if (reloadMe) {
			reloadMe = false;
			Fragment me = getSupportFragmentManager().findFragmentByTag(TAGS[TAB_ME]);
			// 正在显示的“我的”页重建视图，onCreateView 在 Tools.ref 为 true 时重新请求资料；
			// 没有显示时，切换过去时会重建
			if (me != null && !me.isDetached()) {
				// Detaching and reattaching in one transaction destroys and recreates the
				// fragment's view while keeping the same instance.
				getSupportFragmentManager().beginTransaction().detach(me).attach(me).commit();
			}
		}
	}
}
