/*
 * Shows a list through CollectAdapter filled from fixed in-code data, with no request made. The
 * screen registers itself in AppManager.activityS, and onResume and onPause report it to
 * MobclickAgent under TAG.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.CollectAdapter;
import com.brabeno.jallatix.manager.AppManager;

import java.util.ArrayList;

public class MyCollectActivity extends Activity {
	private ListView collect_info;
	private static final String TAG = "MyCollectActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		AppManager.activityS.add(this);
		collect_info = (ListView)findViewById(R.id.collect_info);
		ArrayList<String[]> list = new ArrayList<String[]>();
		// Each row is a String[] of three fields.
		String[] array  = {"张三","语文","10年"};
		// The same array object is added three times, so the list shows three identical rows.
		list.add(array);
		list.add(array);
		list.add(array);
		CollectAdapter collect = new CollectAdapter(MyCollectActivity.this,list);
		collect_info.setAdapter(collect);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_collect, menu);
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}
}
