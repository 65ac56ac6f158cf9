/*
 * Standalone schedule screen: after registering in AppManager.activityS and removing the title
 * bar, it adds a fresh CourseArrangeFragment into realtabcontent.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.jallatix.activity.R;
import com.brabeno.jallatix.fragment.CourseArrangeFragment;
import com.brabeno.jallatix.manager.AppManager;

/**
 * 我的课表：在 activity_my_time_table 里显示课程安排页（CourseArrangeFragment），月历、当天的课和添加课程都由它提供。
 */
public class MyTimeTableActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		// Must come before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_time_table);
		getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new CourseArrangeFragment()).commit();
	}
}
