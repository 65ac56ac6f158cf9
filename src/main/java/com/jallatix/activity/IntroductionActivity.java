/*
 * Edits the personal summary and hands it back through the shared Tools.myInfo slot, not the
 * result intent. An empty slot is first filled from the stored summary so the editor shows saved
 * text. The ensure button trims the input, stores it and finishes with RESULT_OK.
 */
package com.jallatix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.util.Tools;

/**
 * 个人简介：编辑后点“确定”，结果放在 Tools.myInfo[4]（MyInfoActivity 请求码 16 读取）
 */
public class IntroductionActivity extends BaseActivity {

	private EditText et_my_introduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("个人简介");
		setView(R.layout.activity_introduction);
		setEnsureButton();
		// 调用方不论结果都读 myInfo[4]，先放入现有的简介，返回键取消时保持原样
		if (TextUtils.isEmpty(Tools.myInfo[4])) {
			Tools.myInfo[4] = Tools.getSharedPreferencesDetail(this).getString("summary", "");
		}
		et_my_introduction = (EditText) findViewById(R.id.et_my_introduction);
		et_my_introduction.setText(Tools.myInfo[4]);
		// Puts the cursor after the existing text, ready for appending.
		et_my_introduction.setSelection(et_my_introduction.getText().length());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.activity_base_ensure_btn) {
			Tools.myInfo[4] = et_my_introduction.getText().toString().trim();
			setResult(RESULT_OK);
			finish();
		}
	}
}
