/*
 * Shows a loading screen in one of two modes, chosen by the "Activity" Intent extra. With a
 * non-empty extra it shows a status label and waits to be closed, through back or through closeA
 * on the stored instance. Without it, a background thread reads contacts when Tools.mData is empty
 * and then finishes the screen. The static instance field is set in onCreate and read by closeA.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.AccessToTheContactUtil;
import com.brabeno.jallatix.util.Tools;

public class LoadingActivity extends Activity {
	private static final String TAG = "LoadingActivity";
	/**
	 * Holds the most recently created screen so that other code can close it through closeA.
	 */
	private static LoadingActivity instance;
	private TextView view_loading_tv;

	/**
	 * Returns the stored instance. Before any onCreate it builds a bare object that has not gone
	 * through the activity lifecycle.
	 */
	public static LoadingActivity getInstance(){
        if(instance == null)
            instance = new LoadingActivity();
        return instance;
    }

	@Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.loading);
        // Overwrites any earlier instance, so closeA always targets the latest screen created.
        instance = this;
        AppManager.activityS.add(this);
        view_loading_tv = (TextView)findViewById(R.id.view_loading_tv);
		// Picks the label by exact match, for example "ChangePass" shows 提交中... and "Order" shows
		// 载入中...; any other non-empty value leaves the layout's own text.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("Activity"))) {
            if(getIntent().getStringExtra("Activity").equals("Login"))
                view_loading_tv.setText("登录中...");
			else if(getIntent().getStringExtra("Activity").equals("Loading"))
				view_loading_tv.setText("正在退出...");
			else if(getIntent().getStringExtra("Activity").equals("MyInfo"))
				view_loading_tv.setText("载入中...");
			else if(getIntent().getStringExtra("Activity").equals("Order"))
				view_loading_tv.setText("载入中...");
			else if(getIntent().getStringExtra("Activity").equals("QueryCourse"))
				view_loading_tv.setText("载入中...");
			else if(getIntent().getStringExtra("Activity").equals("ChangePass"))
				view_loading_tv.setText("提交中...");
}else{
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Contacts are read only when Tools.mData is empty. The screen closes once reading
				// is done, also when it finds nothing.
				if(Tools.mData.size()==0){
					AccessToTheContactUtil.testReadAllContacts(LoadingActivity.this);
				}
				finish();
			}
		}).start();
}
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart( TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
		// In the contact-loading mode back is ignored, so only the worker thread closes the
		// screen.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("Activity")))
			finish();
    }

    public void closeA()
    {
        instance.finish();
    }
}
