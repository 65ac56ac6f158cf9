/*
 * Shows the user's orders as four swipeable tabs and downloads the order list once per launch.
 * onCreate calls OrderDao.del_OInfo and only when it returns true builds the tabs, sends the
 * request and opens LoadingActivity. onRequestComplete hands the reply to handler, which parses it
 * into OrderInfo rows, stores them through od, clears the static b_jieshou flag and closes the
 * loading screen. The tab fragments wait for b_jieshou to turn false and then read their rows from
 * the database, so that flag is the signal between this download and their display. Taps on the
 * titles and swipes both move the pager, and one page listener slides the cursor bar and recolours
 * the titles.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.dao.OrderDao;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyOrderActivity 
 * @Description: 我的订单
 */
public class MyOrderActivity extends FragmentActivity implements HttpUtils.CallBack {

	private static final String TAG = "MyOrderActivity";

	// 用于加载图片的参数
	public static DisplayImageOptions options;
	
	/**
	 * True until handler has processed the server reply; fragment loader threads poll it from
	 * other threads, and volatile makes the handler's write visible to them.
	 */
	public static volatile boolean b_jieshou = true;

	private Fragment orderAll;
	private Fragment orderComplete;
	private Fragment orderOngoing;
	private Fragment orderPayment;
	/**
	 * Pager pages in display order: all, payment, ongoing, complete; MyPagerAdapter serves them by
	 * position, and the title click indices 0 to 3 match this order.
	 */
	private List<Fragment> listViews;
	// 横线
	private ImageView cursor;
	// 四个Tab标题
	private TextView t1, t2, t3, t4;
	// 显示页面
	private ViewPager mPager;
	// 页卡宽度
	private int bmpW;
	// 横线与四个图标左标的偏移量
	private int offset = 0;
	// 选中的页卡编号
	private int currIndex = 0;

	/**
	 * Cursor x positions of pages 1, 2 and 3, set by InitImageView; page 0 sits at offset.
	 */
	int one = 0, two = 0, three = 0;

	private OrderDao od = null;// 订单数据库处理

	/**
	 * Last server reply; it starts empty, so a new instance always passes the check in onCreate,
	 * and handler sets it to "error" once a reply has been processed.
	 */
	private String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every launch because the flags are static, and an earlier visit leaves them set.
		b_jieshou = true;
		Tools.orderTabReload[0] = Tools.orderTabReload[1] = Tools.orderTabReload[2] = false;
		setTitle("我的订单");
		setContentView(R.layout.activity_my_order);

		AppManager.activityS.add(this);

		// 创建（如果未创建）默认的ImageLoader配置参数
		if (!MainActivity.imageLoader.isInited())
			MainActivity.imageLoader
					.init(ImageLoaderConfiguration.createDefault(this));

		// 用于加载图片的参数
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(20 * 3)) // 设置圆角图片
				.build();

		od = new OrderDao(this);
		
		// Views, request and loading screen all depend on del_OInfo returning true; if it returns
		// false, no tab is set up and no request is sent.
		if (od.del_OInfo()) {
			InitTextView();
			InitImageView();
			InitViewPager();
			// The curr extra picks the starting page and must hold a decimal index from 0 to 3,
			// since Integer.parseInt throws on any other text.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("curr"))) {
				mPager.setCurrentItem(Integer.parseInt(getIntent()
						.getStringExtra("curr")));
			}
			// LoadingActivity stays open until handler calls
			// LoadingActivity.getInstance().closeA() after the reply arrives.
			if (!result.equals("error")) {
				queryOrderAll();
				Intent inten = new Intent(this, LoadingActivity.class);
				inten.putExtra("Activity", "Order");
				startActivity(inten);
			}
		}
	}

	/**
	 * Posts the saved token to the order endpoint; the reply comes back through onRequestComplete,
	 * and an exception while starting the request is only printed.
	 */
	private void queryOrderAll() {
		String url = Tools.URL + "Teach/order?";
		try {
			HttpUtils.doPostCouresAsyn(url, "token="
					+ Tools.getSharedPreferences(this), this);
			System.out.println(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_order, menu);
		return true;
	}

	private void InitTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t4 = (TextView) findViewById(R.id.text4);

		// Highlights the first title to match the pager's starting page 0; the listeners only move
		// the pager, and onPageSelected does all later recolouring.
		t1.setTextColor(getResources().getColor(R.color.title_color));

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Keeps one page on each side of the current one alive, so neighbouring tabs are not
		// rebuilt on every swipe.
		mPager.setOffscreenPageLimit(1);
		listViews = new ArrayList<Fragment>();// 将要分页显示的View装入数组中
		orderAll = new MyOrderAllActivity();
		orderComplete = new MyOrderCompleteActivity();
		orderOngoing = new MyOrderOngoingActivity();
		orderPayment = new MyOrderPaymentActivity();

		listViews.add(orderAll);
		listViews.add(orderPayment);
		listViews.add(orderOngoing);
		listViews.add(orderComplete);
		mPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mPager.setCurrentItem(0);
		// The listener is attached after the first setCurrentItem, so selecting page 0 here runs
		// no cursor animation.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化横线宽度与偏移位置，横线宽度为屏幕宽度的1/4
	 */
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.iv_xian);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		bmpW = (screenW / 4);// 1/4屏幕宽
		cursor.getLayoutParams().width = bmpW;// 设置动画条Cursor的宽度为1/4屏幕宽
		offset = ((screenW / 4) - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		// The matrix shifts the bar's image by offset inside the ImageView, while later moves
		// animate the whole view with TranslateAnimation.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);// 设置初始偏移量

		// Example: a 1080-pixel-wide screen gives bmpW 270 and offset (270 - 270) / 2 = 0, so one,
		// two and three become 270, 540 and 810, the left edges of pages 1, 2 and 3.
		one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		two = one * 2;// 页卡1 -> 页卡3 偏移量
		three = one * 3;
	}

	/**
	 * 头标点击监听
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		public void onClick(View v) {
			// Only moves the pager, so taps and swipes reach the cursor and colour changes through
			// the same onPageSelected path.
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case slides the bar from the x position of the previous page (currIndex) to the
			// new page's position and highlights only the new title; for example, going from page
			// 1 to page 3 on a 1080-pixel screen slides from one (270) to three (810).
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.title_color));
				t2.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t3.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t4.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				break;
			case 1:
				if (currIndex == 0) {
					// Leaving page 0 starts from offset, the resting x that the image matrix gave
					// the bar.
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.lightBlackColor));
				t2.setTextColor(getResources()
						.getColor(R.color.title_color));
				t3.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t4.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.lightBlackColor));
				t2.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t3.setTextColor(getResources().getColor(R.color.title_color));
				t4.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				}
				t1.setTextColor(getResources().getColor(R.color.lightBlackColor));
				t2.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t3.setTextColor(getResources()
						.getColor(R.color.lightBlackColor));
				t4.setTextColor(getResources().getColor(R.color.title_color));
				break;
			}
			// Every selection must record the new page, because the next call chooses its start
			// position from currIndex.
			currIndex = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * Hands out the fragments already built in listViews instead of creating them;
	 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
	 * position.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return listViews.get(index);
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyOrderActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics page and session timing close whenever the activity
		// leaves the foreground.
		MobclickAgent.onPageEnd("MyOrderActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Parsing and database work are posted to handler rather than done here. An "error" response
	 * is posted too: it fails to parse, so waiting tabs and the loading screen are released.
	 */
	@Override
	public void onRequestComplete(String result) {
		this.result = result;
		handler.sendEmptyMessage(0x0011);
	}

	/**
	 * Bound to the thread that builds the activity, so the parse and database write run there;
	 * overriding dispatchMessage means any message, whatever its what value, runs the code below.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
				JSONArray jsonArray;
				List<OrderInfo> list = new ArrayList<OrderInfo>();
				try {
					// A JSONException at any element skips add_OInfo, so no rows from this reply
					// are stored, but the flag and loading screen below are still released.
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = new JSONObject(jsonArray.get(i)
								.toString());
						OrderInfo order = new OrderInfo();
						order.setNickname(obj.getString("nickname"));
						order.setAddtime(obj.getString("addtime"));
						order.setCourse(obj.getString("course"));
						order.setPrice(obj.getString("price"));
						order.setSum(obj.getString("sum"));
						order.setTotal(obj.getString("total"));
						order.setStatus(obj.getString("status"));
						order.setLast(obj.getString("last"));
						order.setOid(obj.getString("oid"));
						// trend_last is read only by this parser; MyOrderAllActivity's parser does
						// not set it.
						order.setTrend_last(obj.getString("trend_last"));
						order.setImage(obj.getString("image"));
						list.add(order);
					}
					od.add_OInfo(list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Clearing b_jieshou lets each fragment thread waiting in lazyLoad post its
				// database read; only onCreate sets it back to true.
				MyOrderActivity.b_jieshou = false;
				LoadingActivity.getInstance().closeA();
				result = "error";
		};
	};
}
