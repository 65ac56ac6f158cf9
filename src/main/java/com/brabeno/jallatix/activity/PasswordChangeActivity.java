/*
 * Validates the three password fields, hashes the old and new passwords and posts them with the
 * stored token to Teach/changePasswd. HttpUtils reports back through onRequestComplete, which on
 * success opens SubmitActivity with code "commit" and closes this screen, and otherwise shows a
 * toast.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.MD5;
import com.brabeno.jallatix.util.Tools;

import java.security.NoSuchAlgorithmException;

/**
 * 修改密码：原密码、新密码、确认新密码，提交到 Teach/changePasswd。
 * 服务器返回 "[]" 表示成功，"1015" 表示原密码错误。
 */
public class PasswordChangeActivity extends BaseActivity implements HttpUtils.CallBack {

	private EditText et_old_password, et_new_password, et_news_password;
	private TextView tv_prompt;// 输入有误时的提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改密码");
		setView(R.layout.activity_password_change);
		setEnsureButton();
		et_old_password = (EditText) findViewById(R.id.et_old_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
		et_news_password = (EditText) findViewById(R.id.et_news_password);
		tv_prompt = (TextView) findViewById(R.id.tv_prompt);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.activity_base_ensure_btn) {
			submit();
		}
	}

	/**
	 * Checks run in order and stop at the first failure, whose message replaces tv_prompt; the
	 * prompt is cleared only when all pass and the request is sent.
	 */
	private void submit() {
		String old = et_old_password.getText().toString();
		String pass = et_new_password.getText().toString();
		String repeat = et_news_password.getText().toString();
		if (old.length() == 0) {
			tv_prompt.setText("请输入原密码");
		} else if (pass.trim().length() < 6) {
			tv_prompt.setText("新密码至少6位");
		} else if (!pass.equals(repeat)) {
			tv_prompt.setText("两次输入的新密码不一致");
		} else {
			tv_prompt.setText("");
			try {
				String params = "token=" + Tools.getSharedPreferences(this) + "&oldpasswd=" + hash(old)
						+ "&newpasswd=" + hash(pass);
				HttpUtils.doPostAsyn(Tools.URL + "Teach/changePasswd?", params, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A SHA digest first, then MD5 of that result; the server only sees this hash, so old and new
	 * passwords must go through the same function.
	 */
	private static String hash(String s) throws NoSuchAlgorithmException {
		return MD5.getMD5(MD5.encryptToSHA(s));
	}

	@Override
	public void onRequestComplete(final String result) {
		// The callback thread is chosen by HttpUtils, so the result is handled on the UI thread,
		// where toasts, startActivity and finish belong.
		runOnUiThread(new Runnable() {
			public void run() {
				if (result.equals("[]")) {
					Intent intent = new Intent(PasswordChangeActivity.this, SubmitActivity.class);
					intent.putExtra("code", "commit");
					startActivity(intent);
					finish();
				} else if (result.equals("1015")) {
					Toast.makeText(PasswordChangeActivity.this, "原密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PasswordChangeActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
