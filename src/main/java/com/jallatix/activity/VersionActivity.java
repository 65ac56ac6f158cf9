/*
 * Shows the app's own versionName from PackageManager inside a fixed already-latest message under
 * the BaseActivity title. If the lookup throws, the trace is printed and the message shows an
 * empty version.
 */
package com.jallatix.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brabeno.jallatix.activity.BaseActivity;

/**
 * 版本检查结果：当前已是最新版本（SettingActivity 比较服务器版本号相同后打开）
 */
public class VersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("版本更新");
		setView(R.layout.activity_version);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText("当前版本 v" + version + "，已是最新版本");
	}
}
