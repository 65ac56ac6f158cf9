/*
 * Shows a one-line success message chosen by the "code" intent extra and closes itself after about
 * one second.
 */
package com.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * @void 提示操作成功的Activity，一秒后自动关闭
 */
public class SubmitActivity extends Activity {
	private static final String TAG = "SubmitActivity";
	TextView view_loading_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit);
		view_loading_tv = (TextView) findViewById(R.id.view_loading_tv);
		// The intent must carry a "code" extra; a code other than the five listed leaves the
		// layout's default text.
		if (getIntent().getStringExtra("code").equals("add")) {
			view_loading_tv.setText("添加成功");
		} else if (getIntent().getStringExtra("code").equals("delete")) {
			view_loading_tv.setText("删除成功");
		} else if (getIntent().getStringExtra("code").equals("clear")) {
			view_loading_tv.setText("清理成功");
		} else if (getIntent().getStringExtra("code").equals("commit")) {
			view_loading_tv.setText("提交成功");
		} else if (getIntent().getStringExtra("code").equals("tixian")) {
			view_loading_tv.setText("提现成功");
		}
		// A background thread sleeps 1000 ms and then calls finish; if it is interrupted, the
		// stack trace is printed and the screen stays open.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					SubmitActivity.this.finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SubmitActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SubmitActivity");
		MobclickAgent.onPause(this);
	}

}
