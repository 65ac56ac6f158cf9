/*
 * Post-writing screen with a text field and an image button. It registers in AppManager.activityS
 * and builds its layout through BaseActivity.setView. The button's click reaches onClick, and the
 * Umeng calls track page time.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;

public class PostActivity extends BaseActivity {
	private final static String TAG = "PostActivity";
	private ImageButton ib;
	private EditText et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setTitle("发帖");
		setView(R.layout.activity_post);
		// initViews has to follow setView, because the views are looked up from that layout.
		initViews();
	}
	private void initViews(){
		et = (EditText)findViewById(R.id.activity_post_et);
		ib = (ImageButton)findViewById(R.id.activity_post_ib);
		ib.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()){
			// A click on this button only breaks out of the switch; the text in et is not read.
			case R.id.activity_post_ib:
				break;
		}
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
