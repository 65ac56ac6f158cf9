/*
 * Shows one order from the "OrderInfo" extra inside BaseActivity's frame and sets Tools.b_course
 * on creation. Send message opens ChatActivity with the order's nickname, and arrange schedule
 * opens MyTimeTableActivity; both close this screen first.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

public class CourseOrderActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_send_message, btn_arrange_schedule;
	private TextView tv_appointment_student_info, tv_course_name_info,
			tv_total_class_hours_info, tv_the_unit_price_info,
			tv_class_cost_info;
	private static final String TAG = "CourseOrderActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity.onCreate already adds this activity, so it appears in activityS twice.
		AppManager.activityS.add(this);

		setTitle("课程");
		// Must follow super.onCreate, which finds the frame; initView can then find these views
		// because the content is attached to the window.
		setView(R.layout.activity_course_order);
		Tools.b_course = true;
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// BaseActivity.onResume has already started the "BaseActivity" page, so both names are
		// reported.
		MobclickAgent.onPageStart("CourseOrderActivity");

		MobclickAgent.onResume(CourseOrderActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CourseOrderActivity");
		MobclickAgent.onPause(CourseOrderActivity.this);
	}

	private void initView() {

		tv_appointment_student_info = (TextView) findViewById(R.id.tv_appointment_student_info);
		tv_course_name_info = (TextView) findViewById(R.id.tv_course_name_info);
		tv_total_class_hours_info = (TextView) findViewById(R.id.tv_total_class_hours_info);
		tv_the_unit_price_info = (TextView) findViewById(R.id.tv_the_unit_price_info);
		tv_class_cost_info = (TextView) findViewById(R.id.tv_class_cost_info);

		OrderInfo oi = (OrderInfo) getIntent().getSerializableExtra(
				"OrderInfo");
		tv_appointment_student_info.setText(oi.getNickname());
		tv_course_name_info.setText(oi.getCourse());
		tv_total_class_hours_info.setText(oi.getTotal());
		// Price and sum are cut at the first '.', e.g. "120.00" shows as "120元"; a value without
		// '.' makes indexOf return -1 and substring throw.
		tv_the_unit_price_info.setText(oi.getPrice().substring(0,
				oi.getPrice().indexOf("."))
				+ "元");
		tv_class_cost_info.setText(oi.getSum().substring(0,
				oi.getSum().indexOf("."))
				+ "元");
		btn_send_message = (Button) findViewById(R.id.btn_send_message);
		btn_arrange_schedule = (Button) findViewById(R.id.btn_arrange_schedule);
		btn_send_message.setOnClickListener(this);
		btn_arrange_schedule.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.course_order, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Calling super keeps the title bar's back button working.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_message: // 发送消息
			// finish only marks the activity to close, so the startActivity after it still runs
			// from this context.
			finish();
			OrderInfo oi = (OrderInfo) getIntent().getSerializableExtra("OrderInfo");
			// Both the chat peer and the shown nickname come from the order's nickname; "my" is
			// the user name saved in preferences.
			startActivity(new Intent(this, ChatActivity.class).putExtra("haoyou", oi.getNickname())
					.putExtra("my", Tools.getSharedPreferencesUserName(this)).putExtra("nickname", oi.getNickname()));
			break;
		case R.id.btn_arrange_schedule: // 安排课程
			finish();
			startActivity(new Intent(this, MyTimeTableActivity.class));
			break;

		}
	}
}
