/*
 * Shows the class time layout and its options menu, and reports page views and time on page to the
 * Umeng analytics agent.
 */
package com.jallatix.activity;

import android.os.Bundle;
import android.view.Menu;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.BaseActivity;

public class ClassTimeActivity extends BaseActivity {
	private static final String TAG = "ClassTimeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_time);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.class_time, menu);
		return true;
	}
	
	@Override
	public void onResume() {
			super.onResume();
			// The page name here must match the one passed to onPageEnd in onPause so the two
			// calls pair up.
			MobclickAgent.onPageStart("ClassTimeActivity"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
	}
		@Override
	public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("ClassTimeActivity"); 
			MobclickAgent.onPause(this);
	}
}
