/*
 * First registration or password-reset step, which checks a phone number by SMS code. One button
 * asks the server to send a code and starts a countdown on that button. The next-step view posts
 * the phone number and code for comparison. If the reply is not one of the codes the callback
 * ignores, the callback opens RegisterPasswordActivity. The "login" Intent extra chooses reset
 * ("forgot") or registration for both the send request and the next screen.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.TimeCountUtil;
import com.brabeno.jallatix.util.Tools;

public class RegisterActivity extends Activity implements View.OnClickListener,
		HttpUtils.CallBack {
	private final static String TAG = "RegisterActivity";
	private Button btn_get_verification_code;
	private TextView tv_the_next_step;
	private EditText et_real_ph_num, et_real_verification_code;
	/**
	 * Each request URL ends with '?' and the body is sent as form text such as "tel=...&type=2".
	 */
	String url = Tools.URL + "Enter/sendSmsVerify?";
	String urlFor = Tools.URL + "Enter/sendSmsVerifyExist?";

	String url_next = Tools.URL + "Enter/compareSmsVerify?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		AppManager.activityS.add(this);
		tv_the_next_step = (TextView) findViewById(R.id.tv_the_next_step);
		btn_get_verification_code = (Button) findViewById(R.id.btn_get_verification_code);
		et_real_ph_num = (EditText) findViewById(R.id.et_real_ph_num);
		et_real_verification_code = (EditText) findViewById(R.id.et_real_verification_code);
		tv_the_next_step.setOnClickListener(this);
		btn_get_verification_code.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_the_next_step:
			// Empty or wrong-length input falls through the empty branches, so nothing happens and
			// no message is shown.
			if (TextUtils.isEmpty(et_real_ph_num.getText())) {
			} else {
				// The phone number must be exactly 11 characters after trimming, and the code must
				// be exactly 6 characters. A 10-character number or a 5-character code is ignored.
				if (et_real_ph_num.getText().toString().trim().length() == 11) {
					if (TextUtils.isEmpty(et_real_verification_code.getText())) {
					} else {
						if (et_real_verification_code.getText().toString()
								.trim().length() == 6) {
							String info_next = "tel="
									+ et_real_ph_num.getText().toString()
									+ "&verify="
									+ et_real_verification_code.getText()
											.toString();
							try {
								// The result comes back through onRequestComplete, because this
								// activity is passed as the callback.
								HttpUtils.doPostAsyn(url_next, info_next, this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case R.id.btn_get_verification_code:
			if (TextUtils.isEmpty(et_real_ph_num.getText())) {
			} else {
				if (et_real_ph_num.getText().toString().trim().length() == 11) {
					// The countdown is built with a total of 60000 ms and a tick of 1000 ms on the
					// code button, and it starts before the request is made.
					TimeCountUtil tcu = new TimeCountUtil(RegisterActivity.this,
							60000L, 1000L, btn_get_verification_code);
					tcu.start();
					String info = "tel="
							+ et_real_ph_num.getText().toString()
							+ "&type=2";
					try {
						// If the "login" extra is absent, no send request is made, although the
						// countdown still runs.
						if (getIntent().getStringExtra("login") != null) {
							if (getIntent().getStringExtra("login").equals(
									"forgot")) {
								// A null callback means the reply to the send request is never
								// handled.
								HttpUtils.doPostAsyn(urlFor, info, null);
							} else {
								HttpUtils.doPostAsyn(url, info, null);
							}
						}
						System.out.println(url + info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); // 保证 onPageEnd 在 onPause 之前调用，因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}
	@Override
	public void onRequestComplete(String result) {
		// These four replies leave the user on this screen with no feedback, and any other reply
		// counts as success.
		if (result.equals("1009") || result.equals("1010")
				|| result.equals("1012") || result.equals("1013")) {

		} else {
			Intent intent = new Intent(this, RegisterPasswordActivity.class);

			// The mode is passed on: "forgot" stays "forgot", any other non-null value becomes
			// "registered", and an absent extra stays absent.
			if (getIntent().getStringExtra("login") != null) {
				if (getIntent().getStringExtra("login").equals("forgot")) {
					intent.putExtra("login", "forgot");
				} else {
					intent.putExtra("login", "registered");
				}
			}
			// The phone number is read again from the field at reply time, so an edit made after
			// tapping next is what gets forwarded.
			intent.putExtra("tel", et_real_ph_num.getText().toString());
			startActivity(intent);
		}
	}
}
