/*
 * Settings screen that routes row taps to other screens and runs the clear, cache-clear, logout
 * and version-check actions. Logout wipes local order and course tables, saved credentials and the
 * in-memory lists in Tools, then logs out of ECDevice and shows LoadingActivity. After a delay it
 * finishes every activity in AppManager.activityS and opens LoginActivity. The version check posts
 * asynchronously through HttpUtils; onRequestComplete compares versions and sends a code to
 * handler, which starts either VersionActivity or DownloadService.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.VersionActivity;
import com.umeng.analytics.MobclickAgent;
import com.yuntongxun.ecsdk.ECDevice;
import com.brabeno.jallatix.dao.ChatDao;
import com.brabeno.jallatix.dao.CourseTableDao;
import com.brabeno.jallatix.dao.OrderDao;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.DownloadService;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener, HttpUtils.CallBack {
	private static final String TAG = "SettingActivity";
	private RelativeLayout relative_pass_change,relative_feedback,relative_service_agreement,relative_give_me,relative_version_update, relative_qingli;
	private Button exit_login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		AppManager.activityS.add(this);
		relative_pass_change = (RelativeLayout) findViewById(R.id.relative_pass_change);
		relative_pass_change.setOnClickListener(this);
		relative_service_agreement = (RelativeLayout) findViewById(R.id.relative_service_agreement);
		relative_service_agreement.setOnClickListener(this);
		relative_feedback = (RelativeLayout) findViewById(R.id.relative_feedback);
		relative_feedback.setOnClickListener(this);
		relative_give_me = (RelativeLayout) findViewById(R.id.relative_give_me);
		relative_give_me.setOnClickListener(this);
		relative_version_update = (RelativeLayout) findViewById(R.id.relative_version_update);
		relative_version_update.setOnClickListener(this);
		relative_qingli = (RelativeLayout) findViewById(R.id.relative_qingli);
		relative_qingli.setOnClickListener(this);
		exit_login = (Button) findViewById(R.id.btn_exit_login);
		exit_login.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_pass_change:
			Intent intent = new Intent(this, PasswordChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.relative_service_agreement:
			Intent inten = new Intent(this, ServiceAgreementActivity.class);
			startActivity(inten);
			break;
		case R.id.relative_feedback:
			Intent firstIntent = new Intent(this, FeedbackActivity.class);
			startActivity(firstIntent);
			break;
		case R.id.relative_version_update:
			queryVersionUpdate();
			break;
		case R.id.relative_give_me:
			// SubmitActivity with code "clear" is opened first while the chat tables, the JallaTix
			// folders on external storage and the shared lists in Tools are wiped; MainActivity
			// follows 1.5 seconds later from a worker thread.
			Intent fourthIntent = new Intent(this, SubmitActivity.class);
			fourthIntent.putExtra("code", "clear");
			startActivity(fourthIntent);
			ChatDao chatdao=new ChatDao(this);
			chatdao.del_ChatInfo();
			chatdao.del_CInfo();
			File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/hq_99/");
			Tools.deleteFile(file);
			File files=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/hq_100/");
			Tools.deleteFile(files);
			File fileImg=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/img_99/");
			Tools.deleteFile(fileImg);
			File fileImgs=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/img_100/");
			Tools.deleteFile(fileImgs);
			File fileTemp=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/temp_100/");
			Tools.deleteFile(fileTemp);
			File fileHaoyou=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JallaTix/haoyou_img/");
			Tools.deleteFile(fileHaoyou);
			Tools.list.clear();
			Tools.chatList.clear();
			Tools.chatmap.clear();
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1500);
						Intent oIntent = new Intent(SettingActivity.this,MainActivity.class);
						startActivity(oIntent);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.relative_qingli:
			// Both memory and disk caches of the shared image loader are emptied before the same
			// "clear" screen opens.
			MainActivity.imageLoader.clearMemoryCache();
			MainActivity.imageLoader.clearDiscCache();
			Intent fIntent = new Intent(this, SubmitActivity.class);
			fIntent.putExtra("code", "clear");
			startActivity(fIntent);
			break;
		case R.id.btn_exit_login:
			//退出登录时删除课表订单表
			OrderDao od = new OrderDao(this);
			od.del_OInfo();
			CourseTableDao ct = new CourseTableDao(this);
			ct.del_CInfo();
			// Credentials are overwritten with empty strings rather than removed, and commit
			// writes them synchronously before logout goes on.
			SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("token", "");
			edit.putString("username", "");
			edit.putString("password", "");
			edit.commit();
			Tools.list.clear();
			Tools.chatList.clear();
			Tools.chatmap.clear();
			Tools.deleteSp(SettingActivity.this);
			// The listener is empty, so nothing waits for the logout to finish.
			ECDevice.logout(new ECDevice.OnLogoutListener() {
				@Override
				public void onLogout() {
				}
			});
			// The 1.2 second delay keeps LoadingActivity, started just below, on screen; then
			// every activity registered in AppManager.activityS is finished and LoginActivity is
			// opened.
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1200);
						Iterator<Activity> it = AppManager.activityS.iterator();
						while(it.hasNext())
						{
							it.next().finish();
						}
						Intent oIntent = new Intent(SettingActivity.this,
								LoginActivity.class);
						startActivity(oIntent);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			Intent inten2 = new Intent(this, LoadingActivity.class);
			inten2.putExtra("Activity","Loading");
			startActivity(inten2);
			break;
		default:
			break;
		}
	}
	//查询版本更新
	private void queryVersionUpdate() {
		// The stored token is the only parameter; the answer arrives later in onRequestComplete,
		// and an exception while sending is only printed.
		String path = Tools.URL + "Public/versionUpdate";
		String params = "token=" + Tools.getSharedPreferences(this);	
		try {
			HttpUtils.doPostAsyn(path, params, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 99 is handled, by toasting the lngCityName extra; a null data Intent is
		// caught and printed.
		switch(resultCode){
		case 99:
			try{
				Toast.makeText(this, data.getStringExtra("lngCityName"), Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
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
	    MobclickAgent.onPageEnd( TAG );
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * Created with the activity on the main thread, so screens and the service start there
	 * whatever thread delivered the version result: 17 follows equal versions, 18 a differing one.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 17:
				Intent intent = new Intent(SettingActivity.this,VersionActivity.class);
				startActivity(intent);
				break;
			case 18:
				Intent intents = new Intent(SettingActivity.this,DownloadService.class);
				SettingActivity.this.startService(intents);
				break;
			}
		}
	};
	/**
	 * Raw response of the last version check.
	 */
	String result;
	@Override
	public void onRequestComplete(String result) {
		this.result = result;
		//版本更新
		String pkName = this.getPackageName(); //获取包名
		String versionName = "";
		try {
			// If the package lookup fails, versionName stays empty, so the download branch is
			// taken unless the server version is empty too.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			JSONObject obj = new JSONObject(result);
			//比较版本号
			if(versionName.equals(obj.getString("version"))){
				handler.sendEmptyMessage(17);
			}else{
				Tools.apkUrl = obj.getString("download");
				handler.sendEmptyMessage(18);
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
