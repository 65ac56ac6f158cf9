/*
 * Shows a teacher's detailed introduction page inside the BaseActivity frame and lets the header's
 * second icon toggle a favourite star. The starting state comes from the "isSave" intent extra,
 * onClick flips it and swaps the star icon, and onResume and onPause report page visits to Umeng
 * analytics in matching pairs.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.ToastUtils;

/**
 * 老师简介详细内容
 */
public class TeacherChiefActivity extends BaseActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "TeacherChiefActivity";
	// 信息控件
	private ImageView iv;
	private TextView tv_name, tv_course, tv_chief, tv_case;
	// 收藏标志，用于与其他页面交互传递收藏情况
	private boolean isSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//添加activity至AppManager
		AppManager.activityS.add(this);
		// 接收是否收藏标记
		isSave = getIntent().getBooleanExtra("isSave", false);

		// 设置标题和图标
		setTitle("老师简介");
		setRightLogo(R.drawable.icon_revert);
		// A missing "isSave" extra reads as false, so a caller that omits it always sees the
		// hollow star first.
		if (isSave) {
			setSecondLogo(R.drawable.icon_five_solid);
		} else {
			setSecondLogo(R.drawable.icon_five_hollow);
		}
		// 设置内容页
		setView(R.layout.activity_teacher_chief);

		// initViews only looks up the views; nothing in this class fills them with text or images.
		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		iv = (ImageView) findViewById(R.id.activity_teacher_chief_iv);
		tv_name = (TextView) findViewById(R.id.activity_teacher_chief_name_tv);
		tv_course = (TextView) findViewById(R.id.activity_teacher_chief_course_tv);
		tv_chief = (TextView) findViewById(R.id.activity_teacher_chief_chief_tv);
		tv_case = (TextView) findViewById(R.id.activity_teacher_chief_case_tv);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Icon and toast describe the new state, so they are chosen from the old isSave value
		// before it is flipped below.
		case R.id.activity_base_second_ib:
			//第二个图标的点击事件，用来做收藏和取消收藏
			//与收藏有关的操作
			if (isSave) {
				setSecondLogo(R.drawable.icon_five_hollow);
				ToastUtils.showShort(TeacherChiefActivity.this, "取消收藏成功");
			} else {
				setSecondLogo(R.drawable.icon_five_solid);
				ToastUtils.showShort(TeacherChiefActivity.this, "收藏成功");
			}
			// The flag is flipped only after the branch above has read it; e.g. isSave true shows
			// the hollow star, says 取消收藏成功, then becomes false.
			isSave = !isSave;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must use the same page name so the analytics
		// visit is paired.
		MobclickAgent.onPageStart("TeacherChiefActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeacherChiefActivity");
		MobclickAgent.onPause(this);
	}

}
