/*
 * Yes/no dialog with two modes chosen by the "coures" extra. When it is non-empty, Yes compares
 * the "UserInfo" extra with the values saved in the detail SharedPreferences and posts only the
 * changed fields as a JSON object to Teach/AlterUserInfo; if nothing changed it opens MainActivity
 * directly. Otherwise Yes posts status "-1" for the order in the "oid" extra to
 * Teach/confirmOrcancelOrder. onRequestComplete, the HttpUtils callback, sets Tools flags and then
 * opens MainActivity or finishes, depending on the mode; No just closes.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.UserInfo;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouresDialogActivity extends Activity implements View.OnClickListener, HttpUtils.CallBack {

	private Button btn_yes, btn_no;
	private static final String TAG = "CouresDialogActivity";
	private TextView view_loading_tv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_loading);

		AppManager.activityS.add(this);
		
		view_loading_tv = (TextView) findViewById(R.id.view_loading_tv);
		// A missing or empty extra keeps the layout's default prompt.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("coures"))) {
			view_loading_tv.setText("是否保存数据");
		}
		btn_yes = (Button) findViewById(R.id.btn_yes);
		btn_no = (Button) findViewById(R.id.btn_no);

		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CouresDialogActivity");

		MobclickAgent.onResume(CouresDialogActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CouresDialogActivity");
		MobclickAgent.onPause(CouresDialogActivity.this);
	}

	/** 修改用户信息URL */
	String Url = Tools.URL+ "Teach/AlterUserInfo?";

	/**
	 * 确认取消订单
	 * 
	 */
	private void confirmOrder(String oid, String status) {
		String url = Tools.URL + "Teach/confirmOrcancelOrder?";
		// Starts with '&' because the token parameter comes first, e.g. oid "12" gives a body of
		// token=…&oid=12&status=-1.
		String can = "&oid=" + oid + "&status=" + status;
		try {
			HttpUtils.doPostCouresAsyn(url, "token="
					+ Tools.getSharedPreferences(this)+ can, this);
			System.out.println(url + can);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			
			if (!TextUtils.isEmpty(getIntent().getStringExtra("coures"))) {
				UserInfo user = (UserInfo) getIntent().getSerializableExtra("UserInfo");
				SharedPreferences sp = Tools.getSharedPreferencesDetail(this);
				String info = "";
				Map<String, String> map = new HashMap<String, String>();
				// Subject is sent only when it changed and is non-empty; the other fields are sent
				// even when cleared.
				if (!user.getSubject().equals(sp.getString("subject", ""))) {
					if (!TextUtils.isEmpty(user.getSubject())) {
						// Subject, sex, sort, area and city are placed between literal quotes as
						// they are, while nickname, year, email and summary go through
						// JSONObject.quote, which escapes quotes and backslashes.
						info = info+ "\"subject\":\"" + user.getSubject()+ "\",";
						map.put("subject", user.getSubject());
					}
				}
				if (!user.getNickname().equals(sp.getString("nickname", ""))) {
					info = info+ "\"nickname\":" + JSONObject.quote(user.getNickname())+","; 
					map.put("nickname", user.getNickname());
				}
				if (!user.getSex().equals(sp.getString("sex", ""))) {
					info = info + "\"sex\":\"" + user.getSex() + "\",";
					map.put("sex", user.getSex());
				}
				if (!user.getSort().equals(sp.getString("sort", ""))) {
					info = info + "\"sort\":\"" + user.getSort() + "\",";
					map.put("sort", user.getSort());
				}
				if (!user.getYear().equals(sp.getString("year", ""))) {
					info = info + "\"year\":" + JSONObject.quote(user.getYear()) + ",";
					map.put("year", user.getYear());
				}
				if (!user.getEmail().equals(sp.getString("email", ""))) {
					info = info + "\"email\":" + JSONObject.quote(user.getEmail()) + ",";
					map.put("email", user.getEmail());
				}
				if (!user.getArea().equals(sp.getString("area", ""))) {
					info = info + "\"area\":\"" + user.getArea() + "\",";
					map.put("area", user.getArea());
				}
				// City is checked only for being non-empty, not against the saved value, so a
				// non-empty city is sent on every save.
				if (!user.getCity().equals("")) {
					info = info + "\"city\":\"" + user.getCity() + "\",";
					map.put("city", user.getCity());
				}
				if (!user.getSummary().equals(sp.getString("summary", ""))) {
					info = info + "\"summary\":" + JSONObject.quote(user.getSummary()) + ",";
					map.put("summary", user.getSummary());
				}
				
				// No field differs, so no request is made.
				if (info.equals("")) {
					Tools.ref = true;
					Intent intent = new Intent(CouresDialogActivity.this, MainActivity.class);
					startActivity(intent);
					break;
				}
				// Every fragment ends with a comma, so this strips the last one, e.g. a changed
				// sex of "1" gives data={"sex":"1"}.
				if (info.charAt(info.length() - 1) == ',') {
					info = info.substring(0, info.length() - 1);
				}
				String url = "&data={" + info + "}";
				
				System.out.println(url);
				try {
					HttpUtils.doPostAsyn(Url, "token="
							+ Tools.getSharedPreferences(this)+url, this);
					System.out.println(Url + url);
					// Finishes right after the request is queued, without waiting for the
					// response.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// Reached only when "coures" is empty, since the profile branch always breaks.
			confirmOrder(getIntent().getStringExtra("oid"),"-1");
			break;
		case R.id.btn_no:
			finish();
			break;
		}
	}

	@Override
	public void onRequestComplete(String result) {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("coures"))) {
			Tools.ref = true;
			Tools.ref_dis = true;
			Intent intent = new Intent(CouresDialogActivity.this, MainActivity.class);
			startActivity(intent);
			
		} else {
			Tools.b_course = true;
			finish();
		}
	}
}
