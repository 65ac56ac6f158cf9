/*
 * Shows a fixed agreement page in a WebView with JavaScript enabled, keeps every followed link
 * inside that WebView, and lets the back key walk its history before leaving the activity.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;

public class ServiceAgreementActivity extends BaseActivity {
	private static final String TAG = "ServiceAgreementActivity";
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setTitle("服务协议");
		setView(R.layout.activity_service_agreement);
		
		webview=(WebView)findViewById(R.id.web_info);
		webview.getSettings().setJavaScriptEnabled(true);//设置后可用js响应
		webview.loadUrl("http://www.vendor.example/");
		// shouldOverrideUrlLoading reloads each followed URL in this same view and returns true to
		// claim the load, so links do not leave the screen.
		webview.setWebViewClient(new HelloWebViewClient());//链接在本WebView内打开
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity only once the WebView has no earlier page left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.service_agreement, menu);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}
	
}
