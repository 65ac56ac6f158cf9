/*
 * Hosts the app's main screen: a frame for fragments and a four-tab bottom bar for search,
 * message, discover and me. onCreate prepares network info and the shared image loader, then adds
 * the search fragment; each tab tap replaces the fragment and, when the tab changed, greys the
 * previous tab and colours the new one red, with mIndex and lastIndex tracking which is which. The
 * back key needs two presses within 2000 ms to finish and exit the app through AppManager.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.brabeno.jallatix.fragment.AllTypeFragment;
import com.brabeno.jallatix.fragment.DiscoverFragment;
import com.brabeno.jallatix.fragment.MessageFragment;
import com.brabeno.jallatix.fragment.MyFragment;
import com.brabeno.jallatix.manager.AppManager;

public class TempActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * 底部栏图标设置
	 */
	private ImageView iv_search, iv_message, iv_discover, iv_me;
	/**
	 * 底部栏文字设置
	 */
	private TextView tv_search, tv_message, tv_discover, tv_me;
	/**
	 * 内容容器
	 */
	private FrameLayout fl_container;// 动态内容
	/**
	 * 底部栏
	 */
	private LinearLayout ll_discover, ll_me, ll_search, ll_message;
	// 底部显示索引
	private static final byte SEARCH = 1;
	/**
	 * Tab indices start at 1 so that 0 can mean no tab, which showBottomGrey skips.
	 */
	private static final byte MESSAGE = 2;
	private static final byte DISCOVER = 3;
	private static final byte ME = 4;
	/**
	 * mIndex is set by each tap and compared with lastIndex, the tab currently coloured red.
	 */
	private byte mIndex;// 底部导航索引
	private byte lastIndex;// 上次索引

	// 计算返回键被按下的时间
	private long startTime = 0;
	/**
	 * Both hold System.currentTimeMillis values; startTime 0 makes the first back press always
	 * count as a first press.
	 */
	private long endTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加activity至AppManager
		AppManager.activityS.add(this);
		MainActivity.initNetInfo(this);
		// The shared loader gets the default configuration only when it has not been initialised
		// yet, so re-creating this screen does not set it up again.
		if (!MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		// 设置标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_temp);
		initViews();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Both indices start at SEARCH, matching the fragment added below, so a first tap on the
		// search tab changes no colours.
		mIndex = SEARCH;
		lastIndex = SEARCH;
		AllTypeFragment f = new AllTypeFragment();
		ft.add(R.id.activity_temp_fl, f);
		// Only this first add goes on the back stack; the tab switches below replace without it.
		ft.addToBackStack(null);
		ft.commit();
	}

	private void initViews() {
		fl_container = (FrameLayout) findViewById(R.id.activity_temp_fl);

		ll_search = (LinearLayout) findViewById(R.id.activity_temp_search_ll);
		ll_message = (LinearLayout) findViewById(R.id.activity_temp_message_ll);
		ll_discover = (LinearLayout) findViewById(R.id.activity_temp_discover_ll);
		ll_me = (LinearLayout) findViewById(R.id.activity_temp_me_ll);

		ll_search.setOnClickListener(this);
		ll_message.setOnClickListener(this);
		ll_discover.setOnClickListener(this);
		ll_me.setOnClickListener(this);

		iv_search = (ImageView) findViewById(R.id.activity_temp_search_iv);
		iv_message = (ImageView) findViewById(R.id.activity_temp_message_iv);
		iv_discover = (ImageView) findViewById(R.id.activity_temp_discover_iv);
		iv_me = (ImageView) findViewById(R.id.activity_temp_me_iv);

		tv_search = (TextView) findViewById(R.id.activity_temp_search_tv);
		tv_message = (TextView) findViewById(R.id.activity_temp_message_tv);
		tv_discover = (TextView) findViewById(R.id.activity_temp_discover_tv);
		tv_me = (TextView) findViewById(R.id.activity_temp_me_tv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_temp_search_ll:
			mIndex = SEARCH;
			AllTypeFragment f = new AllTypeFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// replace drops the current fragment and shows a new instance on each tap, so tab
			// fragments are rebuilt rather than reused.
			ft.replace(R.id.activity_temp_fl, f);
			ft.commit();
			break;
		case R.id.activity_temp_message_ll:
			mIndex = MESSAGE;
			MessageFragment mf = new MessageFragment();
			FragmentTransaction ft1 = getSupportFragmentManager()
					.beginTransaction();
			ft1.replace(R.id.activity_temp_fl, mf);
			ft1.commit();
			break;
		case R.id.activity_temp_discover_ll:
			mIndex = DISCOVER;
			DiscoverFragment df = new DiscoverFragment();
			FragmentTransaction ft2 = getSupportFragmentManager()
					.beginTransaction();
			ft2.replace(R.id.activity_temp_fl, df);
			ft2.commit();
			break;
		case R.id.activity_temp_me_ll:
			mIndex = ME;
			MyFragment mef = new MyFragment();
			FragmentTransaction ft3 = getSupportFragmentManager()
					.beginTransaction();
			ft3.replace(R.id.activity_temp_fl, mef);
			ft3.commit();
			break;
		default:
			break;
		}

		// Colours change only on a real switch; e.g. from SEARCH tapping message: lastIndex 1
		// differs from 2, search greys, message turns red, lastIndex becomes 2. Tapping message
		// again leaves colours alone but still replaces the fragment.
		if (lastIndex != mIndex) {
			showBottomGrey(lastIndex);
			showBottomRed(mIndex);
			lastIndex = mIndex;
		}

	}

	private void showBottomGrey(byte index) {
		// Index 0 has no tab, so nothing is greyed for it.
		if (index != 0) {
			switch (index) {
			case SEARCH:
				iv_search.setImageResource(R.drawable.icon_search_grey);
				tv_search.setTextColor(getResources().getColor(R.color.grey));
				break;
			case MESSAGE:
				iv_message.setImageResource(R.drawable.icon_message_grey);
				tv_message.setTextColor(getResources().getColor(R.color.grey));
				break;
			case DISCOVER:
				iv_discover.setImageResource(R.drawable.icon_discover_grey);
				tv_discover.setTextColor(getResources().getColor(R.color.grey));
				break;
			case ME:
				iv_me.setImageResource(R.drawable.icon_me_grey);
				tv_me.setTextColor(getResources().getColor(R.color.grey));
				break;
			default:
				break;
			}
		}
	}

	private void showBottomRed(byte index) {
		switch (index) {
		case SEARCH:
			iv_search.setImageResource(R.drawable.icon_search_red);
			tv_search.setTextColor(getResources().getColor(R.color.red));
			break;
		case MESSAGE:
			iv_message.setImageResource(R.drawable.icon_message_red);
			tv_message.setTextColor(getResources().getColor(R.color.red));
			break;
		case DISCOVER:
			iv_discover.setImageResource(R.drawable.icon_discover_red);
			tv_discover.setTextColor(getResources().getColor(R.color.red));
			break;
		case ME:
			iv_me.setImageResource(R.drawable.icon_me_red);
			tv_me.setTextColor(getResources().getColor(R.color.red));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			endTime = System.currentTimeMillis();
			// E.g. presses at t and t+1500 ms: the gap 1500 is not over 2000, so the app exits; a
			// second press at t+2500 instead shows the toast again and restarts the window.
			if ((endTime - startTime) > 2000) {
				// 距上次按返回键超过2000ms，先用toast提示，再按一次才退出
				startTime = System.currentTimeMillis();
				Toast.makeText(TempActivity.this, "再按一次退出", Toast.LENGTH_SHORT)
						.show();
			} else {
				finish();
				AppManager.getInstance().exitApp(this);
			}
			// Returning true consumes every back press, so the framework's default back handling
			// does not run for it.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
