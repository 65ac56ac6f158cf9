/*
 * Gives subclasses a shared screen frame: a title bar with back, right, second and ensure buttons
 * above a FrameLayout that holds each screen's own content. onCreate sets the base layout,
 * registers the activity with AppManager, caches display metrics and looks up the title views, so
 * subclasses must call super.onCreate before setTitle, setView or the button helpers. Only the
 * back button has a click action here, and subclasses that override onClick call super to keep it.
 * onDestroy hands the activity to AppManager.popActivity, and onResume/onPause report page timing
 * to Umeng analytics under the fixed name "BaseActivity".
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;

/**
 * 基础Activity
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected ImageButton ib_back,ib_right,ib_second; // 返回按钮，右侧图片按钮
	protected TextView tv_title; // 标题内容
	protected Button btn_ensure; // 确定键
	private FrameLayout fl; // 主布局

	private LayoutInflater mInflater; // 实例化布局

	private RelativeLayout rl_title;// 标题父布局

	private int screenWidth, screenHeight;
	private float density;// 屏幕密度
	private static final String TAG = "BaseActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_base);
		// Registered twice: in the static activityS list and in the AppManager instance, but
		// onDestroy only calls popActivity on the instance.
		AppManager.activityS.add(this);
		AppManager.getInstance().addActivity(this);
		
		mInflater = LayoutInflater.from(this);

		initScreenWidthAndHeight();

		// Runs after setContentView so findViewById can find the title views; every helper below
		// dereferences these fields.
		initTiTleViews();
	}

	/** 初始化标题栏Views */
	private void initTiTleViews() {
		fl = (FrameLayout) findViewById(R.id.activity_base_fl);

		rl_title = (RelativeLayout) findViewById(R.id.activity_base_title_rl);// 标题父布局
		tv_title = (TextView) findViewById(R.id.activity_base_tv);
		ib_back = (ImageButton) findViewById(R.id.activity_base_back_ib);
		ib_right = (ImageButton) findViewById(R.id.activity_base_right_ib);
		ib_second = (ImageButton) findViewById(R.id.activity_base_second_ib);
		btn_ensure = (Button) findViewById(R.id.activity_base_ensure_btn);

		ib_back.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		ib_second.setOnClickListener(this);
		btn_ensure.setOnClickListener(this);
	}

	/** 隐藏标题 */
	protected void setTitleGone() {
		rl_title.setVisibility(View.GONE);
	}

	/**
	 * 设置顶部标题
	 * 
	 * @param content
	 */
	protected void setTitle(String content) {
		// A null title leaves the current text unchanged.
		if (content != null) {
			tv_title.setText(content);
		}

	}

	/**
	 * 设置主界面内容布局View
	 * 
	 * @param view
	 */
	protected void setView(View view) {
		if (view != null) {
			// FrameLayout stacks children, so repeated calls layer new content over earlier
			// content instead of replacing it.
			fl.addView(view);
		}
	}

	/** 设置主界面内容布局 id */
	protected void setView(int id) {
		// With a null parent, the root's layout_* attributes are not applied and the frame gives
		// it FrameLayout's default params, which fill both directions.
		fl.addView(mInflater.inflate(id, null));
	}

	/**
	 * 设置其他界面右侧logo
	 * 
	 * @param resid
	 */
	protected void setRightLogo(int resid) {
		// The right button is shown only once an image is supplied.
		ib_right.setVisibility(View.VISIBLE);
		ib_right.setImageResource(resid);
	}

	protected void setSecondLogo(int resid){
		ib_second.setVisibility(View.VISIBLE);
		ib_second.setImageResource(resid);
	}
	
	/** 隐藏返回键 */
	protected void setBackButton() {
		// Despite the name, this hides the back button.
		ib_back.setVisibility(View.GONE);
	}

	/** 显示确定键 */
	protected void setEnsureButton() {
		btn_ensure.setVisibility(View.VISIBLE);
	}
	
	/** 获取屏幕宽高以及密度 */
	private void initScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		// Sizes are read once at creation, so getWidth/getHeight keep the values for the
		// orientation the activity was created in.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		int densityDPI = dm.densityDpi;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		Log.e(TAG, "xdpi=" + xdpi + "; ydpi=" + ydpi);
		Log.e(TAG, "density=" + density + "; densityDPI=" + densityDPI);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	public void onClick(View v) {
		// Only the back id is handled; clicks on the other title buttons do nothing here.
		switch (v.getId()) {
		case R.id.activity_base_back_ib:
			finish();
			break;
		}
	}

	protected int getWidth() {
		return screenWidth;
	}

	protected int getHeight() {
		return screenHeight;
	}

	protected float getDensity() {
		return density;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().popActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every subclass also reports this shared page name, in addition to any name it reports
		// itself.
		MobclickAgent.onPageStart("BaseActivity");
		
		MobclickAgent.onResume(BaseActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BaseActivity");
		MobclickAgent.onPause(BaseActivity.this);
	}
}
