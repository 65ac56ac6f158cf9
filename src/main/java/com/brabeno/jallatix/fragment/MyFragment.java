/*
 * Student profile page. onCreateView wires the six rows listed in ROWS to this click listener.
 * onResume reads the stored phone number and nickname into the two header texts, so values changed
 * elsewhere show on return. onClick maps each row id to its activity and starts it.
 */
package com.brabeno.jallatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.AboutUsActivity;
import com.brabeno.jallatix.activity.DiscountCouponActivity;
import com.brabeno.jallatix.activity.MyCollectActivity;
import com.brabeno.jallatix.activity.MyInfoActivity;
import com.brabeno.jallatix.activity.MyTimeTableActivity;
import com.brabeno.jallatix.activity.SettingActivity;
import com.brabeno.jallatix.util.Tools;

/**
 * 学生端“我的”界面：昵称和手机号，以及我的资料、我的课表、我的收藏、优惠券、关于我们、设置。
 */
public class MyFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "MyFragment";
	/**
	 * Every id here must exist in fragment_my, because onCreateView calls setOnClickListener on
	 * each lookup without a null check. Each id also needs a case in onClick to do anything.
	 */
	private static final int[] ROWS = { R.id.relative_my_info, R.id.relative_my_course, R.id.relative_my_collect,
			R.id.relative_discount_coupon, R.id.relative_about_us, R.id.relative_setting };

	private TextView tv_title, tv_level;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my, container, false);
		for (int id : ROWS) {
			view.findViewById(id).setOnClickListener(this);
		}
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		return view;
	}

	/** 显示昵称（没有时显示手机号）和手机号 */
	private void showUser() {
		// The phone number is read from the "username" key and is an empty string when absent.
		String phone = Tools.getSharedPreferencesUserInfo(getActivity()).getString("username", "");
		String nickname = Tools.getSharedPreferencesNickName(getActivity());
		// Falls back to the phone when the nickname is null or empty, so the title is not blank
		// while a phone is stored.
		tv_title.setText(TextUtils.isEmpty(nickname) ? phone : nickname);
		tv_level.setText(phone);
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.relative_my_info:
			target = MyInfoActivity.class;
			break;
		case R.id.relative_my_course:
			target = MyTimeTableActivity.class;
			break;
		case R.id.relative_my_collect:
			target = MyCollectActivity.class;
			break;
		case R.id.relative_discount_coupon:
			target = DiscountCouponActivity.class;
			break;
		case R.id.relative_about_us:
			target = AboutUsActivity.class;
			break;
		case R.id.relative_setting:
			target = SettingActivity.class;
			break;
		}
		// Ids not matched by the switch leave target null and start nothing.
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		showUser();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
