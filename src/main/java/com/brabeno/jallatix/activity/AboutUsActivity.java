/*
 * Sets up the about screen through BaseActivity's setTitle and setView, then fills the title view
 * with the app name, " v" and the installed versionName; a failed package lookup leaves the
 * version empty.
 */
package com.brabeno.jallatix.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.jallatix.activity.R;

/**
 * 关于我们：应用名、版本号和介绍
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于我们");
		setView(R.layout.activity_about_us);
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.title)).setText(getString(R.string.app_name) + " v" + version);
	}
}
