/*
 * Teacher settings screen: two rows open the account settings page and the about page, and
 * onResume and onPause report the visit to Umeng analytics. It extends plain Activity rather than
 * BaseActivity, so it sets its own layout and registers itself as the click listener for both
 * rows.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;

public class TeacherSettingActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "TeacherSettingActivity";
	// 信息控件
	private RelativeLayout relative_account_setting;
	private RelativeLayout relative_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_setting);
		//添加activity至AppManager
		AppManager.activityS.add(this);
		// initView must run after setContentView, since findViewById searches the layout just set.
		initView();
	}
	/**
	 * 找资源id
	 */
	public void initView(){
		relative_account_setting = (RelativeLayout) findViewById(R.id.relative_account_setting);
		relative_account_setting.setOnClickListener(this);
		relative_about = (RelativeLayout)findViewById(R.id.relative_about);
		relative_about.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.teacher_setting, menu);
		// Returning true makes the inflated menu show.
		return true;
	}


	@Override
	public void onClick(View v) {
		// Rows are told apart by id; any other view falls through to default and does nothing.
		switch (v.getId()) {
		case R.id.relative_account_setting:
			startActivity(new Intent(TeacherSettingActivity.this,SettingActivity.class));
			break;
		case R.id.relative_about:
			startActivity(new Intent(TeacherSettingActivity.this,AboutUsActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same name so each visit is paired.
		MobclickAgent.onPageStart("TeacherSettingActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeacherSettingActivity");
		MobclickAgent.onPause(this);
	}
}
