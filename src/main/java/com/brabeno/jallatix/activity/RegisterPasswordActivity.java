/*
 * Final step of registration or password reset. It takes a new password twice, hashes it and posts
 * it with the phone number received from RegisterActivity. The "login" extra picks the mode:
 * "forgot" sets the reset title and button text and sends newpasswd to changePasswd, and any other
 * value registers. When the server's reply is not one of the codes the callback ignores, the
 * callback finishes every activity in AppManager.activityS and opens LoginActivity.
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
import com.brabeno.jallatix.util.MD5;
import com.brabeno.jallatix.util.Tools;

import java.security.NoSuchAlgorithmException;

public class RegisterPasswordActivity extends BaseActivity implements HttpUtils.CallBack {
	private final static String TAG = "RegisterPasswordActivity";
	private Button btn_register;
	private TextView tv_registered_account;
	private EditText et_real_pass_1,et_real_pass_2;
	private String url = Tools.URL + "Enter/register?";

	private String urlChange = Tools.URL + "Enter/changePasswd?";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setView(R.layout.activity_register_password);
		btn_register = (Button) findViewById(R.id.btn_register);
		tv_registered_account = (TextView) findViewById(R.id.tv_registered_account);
		et_real_pass_1 = (EditText) findViewById(R.id.et_real_pass_1);
		et_real_pass_2 = (EditText) findViewById(R.id.et_real_pass_2);

		// getStringExtra returns null when the extra is absent, so this screen needs "login" to be
		// present or this call throws.
		if (getIntent().getStringExtra("login").equals("forgot")) {
			setTitle("重置密码");
			btn_register.setText("修改");
		} else {
			setTitle("注册");
		}

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_real_pass_1.getText())) {
				} else {
					// Both entries must be at least 6 characters after trimming. The equality test
					// then compares the untrimmed text, so "abcdef" and "abcdef " do not match.
					if (et_real_pass_1.getText().toString().trim().length() >= 6) {
						if (TextUtils.isEmpty(et_real_pass_2.getText())) {
						} else {
							if (et_real_pass_2.getText().toString().trim().length() >= 6) {
								if (et_real_pass_1.getText().toString()
										.equals(et_real_pass_2.getText().toString())) {
									String password = "";
									try {
										// The password is passed through MD5.encryptToSHA and then
										// MD5.getMD5. If NoSuchAlgorithmException is thrown,
										// password stays an empty string and the request below is
										// still sent.
										password = MD5.getMD5(MD5.encryptToSHA(et_real_pass_1.getText().toString()));
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									}
									// The "tel" extra must also be present; calling toString on a
									// null would throw.
									String info = "tel="+getIntent().getStringExtra("tel").toString()
											+"&password="+password+
											"&type=2";
									try {
										if (getIntent().getStringExtra("login").equals("forgot")) {
											 // Reset mode rebuilds the body with the field name
											 // newpasswd in place of password.
											 info = "tel="+getIntent().getStringExtra("tel").toString()
														+"&newpasswd="+password+
														"&type=2";
											HttpUtils.doPostAsyn(urlChange, info,
													RegisterPasswordActivity.this);
											System.out.println(urlChange);
										} else {
											HttpUtils.doPostAsyn(url, info,
													RegisterPasswordActivity.this);
											System.out.println(url);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}


								}
							}
						}
					}
				}
			}
		});

		tv_registered_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This opens the login screen without finishing this one, so back returns here.
				startActivity(new Intent(RegisterPasswordActivity.this,
						LoginActivity.class));
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register_password, menu);
		return true;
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

	@Override
	public void onRequestComplete(String result) {
		// These four replies are ignored and the screen stays open.
		if(result.equals("1008")||
				result.equals("1009")||
				result.equals("1013")||
				result.equals("1017")){

		}else{
			// Every activity in the registration flow added itself to AppManager.activityS, so
			// this closes the whole chain, including this one, before login opens.
			for (Activity a : AppManager.activityS) {
				a.finish();
			}
			startActivity(new Intent(this,LoginActivity.class));
		}



	}
}
