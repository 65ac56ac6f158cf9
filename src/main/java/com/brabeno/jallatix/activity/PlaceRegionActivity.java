/*
 * City picker. It lists a fixed array of city names through CityAdapter and row layout item_city.
 * Tapping a row checks that row's radio button, copies the row's text into Tools.myInfo[0] and
 * closes the screen. No result Intent is set, so the chosen city is held only in that shared array
 * slot.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.CityAdapter;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

public class PlaceRegionActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private final static String TAG = "PlaceRegionActivity";
	/**
	 * The array order is the row order; position 0 is the first row.
	 */
	private String[] CITIES = { "北京", "上海", "广州", "深圳", "武汉", "长沙", "哈尔滨",
			"南宁" };
	private RadioButton rb_city;
	private ListView lv_city;

	private TextView tv_city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_region);
		AppManager.activityS.add(this);
		lv_city = (ListView) findViewById(R.id.lv_city);
		CityAdapter city = new CityAdapter(this, R.layout.item_city, CITIES);
		lv_city.setAdapter(city);
		lv_city.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.place_region, menu);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The radio button is looked up inside the tapped row, so only that row is checked. Since
		// the activity finishes right away, no other row is unchecked.
		rb_city = (RadioButton) view.findViewById(R.id.rb_city);
		rb_city.setChecked(true);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		// The stored value is the text shown in the row's tv_city, not an index into CITIES.
		Tools.myInfo[0] = tv_city.getText().toString();
		finish();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 onPause 之前调用，因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
}
