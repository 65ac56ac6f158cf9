/*
 * Shows a sortable list of ItemType entries, filled with five fixed sample items, and reorders it
 * from two header toggles, price and star. onClick picks the sort mode from the clicked header and
 * the previous mode in lastType, recolours both headers, then calls refreshListView.
 * refreshListView sets the static ItemType.sortType key, sorts the shared mList in place and
 * notifies the adapter. Pull-to-refresh and load-more only wait 1.5 seconds on a worker thread,
 * then stop the XListView indicators through mHandler.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.TypeAdapter;
import com.brabeno.jallatix.bean.ItemType;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.AddPopWindow;
import com.brabeno.jallatix.view.XListView;

import java.util.ArrayList;
import java.util.Collections;

public class SALActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	private static final String TAG = "SALActivity";
	/**
	 * These modes are the values of searchType, lastType, price_type and star_type; lastType alone
	 * can also hold 0, meaning no header has been clicked yet.
	 */
	private static final byte PRICE_UP = 1;//price从低到高排列
	private static final byte PRICE_DOWN = 2;//price从高到低排列
	private static final byte STAR_DOWN = 3;//star从高到低排列
	private static final byte STAR_UP = 4;//star从低到高排列

	
	private String type;
	private ImageButton ib_menu;
	private LinearLayout ll_price, ll_star;
	private TextView tv_price, tv_star;
	private XListView lv;
	private ImageView iv_price, iv_star;
	
	private ArrayList<ItemType> mList;
	private TypeAdapter mAdapter;
	
	/**
	 * price_type and star_type remember each header's direction across switches; searchType is the
	 * mode being applied and lastType the mode the previous click applied.
	 */
	private byte star_type, price_type,searchType,lastType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		type = getIntent().getStringExtra("type");
		AppManager.activityS.add(this);	
		setTitle(type);
		setRightLogo(R.drawable.icon_menu);
		setView(R.layout.activity_sal);
		
		mList = new ArrayList<ItemType>();
		// Price ascending starts as the applied mode, and star descending is what the first star
		// click will show.
		star_type = STAR_DOWN;
		searchType =price_type = PRICE_UP;
		lastType =0;
		initViews();
		initAdapter();
		
	}
	

	

	private void initViews() {
		ib_menu = (ImageButton) findViewById(R.id.activity_base_right_ib);
		ll_price = (LinearLayout) findViewById(R.id.activity_sal_price_ll);
		ll_star = (LinearLayout) findViewById(R.id.activity_sal_star_ll);
		tv_price = (TextView) findViewById(R.id.activity_sal_price_tv);
		tv_star = (TextView) findViewById(R.id.activity_sal_star_tv);
		iv_price = (ImageView) findViewById(R.id.activity_sal_price_iv);
		iv_star = (ImageView) findViewById(R.id.activity_sal_star_iv);
		
		lv = (XListView) findViewById(R.id.activity_sal_lv);
		
		ll_price.setOnClickListener(this);
		ll_star.setOnClickListener(this);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(this);
		lv.setPullLoadEnable(true);
		
	}

	private void initAdapter() {
		ItemType it1 = new ItemType();
		it1.setName("露西");
		it1.setCourse("测试1");
		it1.setTeachAge(3);
		it1.setPrice(50);
		it1.setCommentNum(15);
		it1.setScore(2);
		it1.setStuNum(30);
		
		ItemType it2 = new ItemType();
		it2.setName("李雷");
		it2.setCourse("测试2");
		it2.setTeachAge(15);
		it2.setPrice(70);
		it2.setCommentNum(25);
		it2.setScore(5);
		it2.setStuNum(15);
		
		ItemType it3 = new ItemType();
		it3.setName("高艳");
		it3.setCourse("测试3");
		it3.setTeachAge(8);
		it3.setPrice(80);
		it3.setCommentNum(18);
		it3.setScore(3);
		it3.setStuNum(18);
		
		ItemType it4 = new ItemType();
		it4.setName("刘能");
		it4.setCourse("测试4");
		it4.setTeachAge(8);
		it4.setPrice(75);
		it4.setCommentNum(18);
		it4.setScore(4);
		it4.setStuNum(18);
		
		ItemType it5 = new ItemType();
		it5.setName("刘能");
		it5.setCourse("测试5");
		it5.setTeachAge(8);
		it5.setPrice(95);
		it5.setCommentNum(18);
		it5.setScore(1);
		it5.setStuNum(18);
		
		mList.add(it1);
		mList.add(it2);
		mList.add(it3);
		mList.add(it4);
		mList.add(it5);
		
		mAdapter = new TypeAdapter(this, mList);
		// Sorting with the price key before the list is attached makes the first display match the
		// initial PRICE_UP mode; sortType is static, so it stays set for every ItemType comparison
		// until changed.
		ItemType.sortType = 1;
		Collections.sort(mList);
		lv.setAdapter(mAdapter);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.activity_base_right_ib:
			AddPopWindow apw = new AddPopWindow(this); 
			apw.setTextView(tv_title);
			apw.showAsDropDown(ib_menu);
			break;
		case R.id.activity_sal_price_ll:
			// Price flips only on a repeated price click or the very first click (lastType 0);
			// coming from a star mode it keeps its remembered direction. Example: first price
			// click goes PRICE_UP to PRICE_DOWN, a star click follows, and the next price click
			// stays PRICE_DOWN.
			if(lastType != STAR_DOWN && lastType != STAR_UP){
				price_type = (price_type == PRICE_UP) ? PRICE_DOWN : PRICE_UP;
			}
			searchType = price_type;
			if (searchType == PRICE_DOWN) {
 				iv_price.setImageResource(R.drawable.icon_down_red);
 				tv_price.setTextColor(this.getResources().getColor(R.color.red));
 			} else if (searchType == PRICE_UP) {
 				iv_price.setImageResource(R.drawable.icon_up_red);
 				tv_price.setTextColor(this.getResources().getColor(R.color.red));
 			}
			
			if(lastType == STAR_DOWN){
				iv_star.setImageResource(R.drawable.icon_down_gray);
				tv_star.setTextColor(this.getResources().getColor(R.color.black));
			}else if(lastType == STAR_UP){
				iv_star.setImageResource(R.drawable.icon_up_gray);
				tv_star.setTextColor(this.getResources().getColor(R.color.black));
			}
			
			break;
		case R.id.activity_sal_star_ll:
			// Star flips only on a repeated star click; on the first click ever or when coming
			// from price it keeps its remembered direction, so the first star click shows
			// STAR_DOWN.
			if(lastType != PRICE_DOWN && lastType != PRICE_UP && lastType != 0){
				star_type = (star_type == STAR_UP) ? STAR_DOWN : STAR_UP;
			}
			searchType = star_type;
			// On the first click the price header still shows its initial ascending state, so
			// lastType becomes PRICE_UP for the block below to grey it with the up arrow.
			if(lastType == 0){
				lastType = PRICE_UP;
			}
			if (searchType == STAR_DOWN) {
 				iv_star.setImageResource(R.drawable.icon_down_red);
 				tv_star.setTextColor(this.getResources().getColor(R.color.red));
 			} else if (searchType == STAR_UP) {
 				iv_star.setImageResource(R.drawable.icon_up_red);
 				tv_star.setTextColor(this.getResources().getColor(R.color.red));
 			}
			
			if(lastType == PRICE_DOWN){
				iv_price.setImageResource(R.drawable.icon_down_gray);
				tv_price.setTextColor(this.getResources().getColor(R.color.black));
			}else if(lastType == PRICE_UP){
				iv_price.setImageResource(R.drawable.icon_up_gray);
				tv_price.setTextColor(this.getResources().getColor(R.color.black));
			}
			
			break;
		}
		
		// Every click reaching here, the menu button included, records the applied mode and
		// re-sorts by searchType, so the next header click can tell whether it repeats the same
		// header.
		lastType = searchType;//跟新上一次记录的type
		refreshListView(searchType);
		
	}

	/**
	 * Descending modes sort with the same key as their ascending partner and then reverse the
	 * list; the adapter must be notified because the list is reordered in place.
	 */
	private void refreshListView(byte type) {
		Log.e(TAG, "type = "+type);
		switch (type) {
		case PRICE_UP:
			ItemType.sortType = 1;
			Collections.sort(mList);

			break;
		case PRICE_DOWN:
			ItemType.sortType = 1;
			Collections.sort(mList);
			Collections.reverse(mList);
			break;
		case STAR_DOWN:
			ItemType.sortType = 2;
			Collections.sort(mList);
			Collections.reverse(mList);
			break;
		case STAR_UP:
			ItemType.sortType = 2;
			Collections.sort(mList);
			break;
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Selection here and click below both open TeacherIntroduceActivity with no extras, so the
	 * chosen row is not passed on.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TeacherIntroduceActivity.class);
		startActivity(intent);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, TeacherIntroduceActivity.class);
		startActivity(intent);		
	}

	@Override
	public void onRefresh() {	
		// The worker only sleeps; its message goes to mHandler, created with the activity on the
		// main thread, so lv is changed only there.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(1);
			}
		}).start();	
	}
	
	/**
	 * Both message codes are handled alike: each helper checks the XListView state first, so only
	 * the running indicator is stopped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			stopRefresh();
			stopLoadMore();
		};
	};
	
	private void stopLoadMore() {
		if (lv.getPullLoading()) {
			lv.stopLoadMore();
		}
	}

	private void stopRefresh() {
		if (lv.getPullRefreshing()) {
			lv.stopRefresh();
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd and onPause for the same TAG in onPause.
		MobclickAgent.onPageStart( TAG ); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd( TAG );
	    MobclickAgent.onPause(this);
	}

}
