/*
 * Lets the user pick teaching subjects from a fixed list of four, keeping the choice in the shared
 * Tools.listTeach list. onCreate refills that list from the stored "subject" codes. Each row tap
 * then toggles the row's radio button and adds or removes its label. The yes button only closes
 * the screen, so the choice remains in listTeach.
 */
package com.jallatix.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.TeachingScopeAdapter;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

/***
 * 适教范围选择对话框
 */
public class TeachingScopeDialogActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "TeachingScopeDialogActivity";
	private Button btn_no;
	private ListView lv_scope_select;
	private Button btn_yes;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_scope_dialog);
		// Registers this activity in the shared AppManager.activityS collection as soon as it is
		// created.
		AppManager.activityS.add(this);

		sp = Tools.getSharedPreferencesDetail(this);
		// Clearing first means the list holds only the stored value, not picks left from an
		// earlier opening.
		Tools.listTeach.clear();
		if (!TextUtils.isEmpty(sp.getString("subject", ""))) {
			String[] object = sp.getString("subject", "").split(",");
			for (int i = 0; i < object.length; i++) {
				// Codes 1–4 become labels, so "1,4" yields 听力 and 写作; an unknown code is added
				// unchanged.
				if (object[i].equals("1")) {
					object[i] = "听力";
				} else if (object[i].equals("2")) {
					object[i] = "阅读";
				} else if (object[i].equals("3")) {
					object[i] = "口语";
				} else if (object[i].equals("4")) {
					object[i] = "写作";
				}

				Tools.listTeach.add(object[i]);
			}
		}

		btn_yes = (Button) findViewById(R.id.btn_yes);

		btn_yes.setOnClickListener(this);

		lv_scope_select = (ListView) findViewById(R.id.lv_scope_select);
		// Row labels, matching the code-to-label mapping used above.
		String[] objects = { "听力", "阅读", "口语", "写作" };

		TeachingScopeAdapter adter = new TeachingScopeAdapter(this,
				R.layout.item_teaching_scope, objects);

		lv_scope_select.setAdapter(adter);
		lv_scope_select.setOnItemClickListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.teaching_scope_dialog, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeachingScopeDialogActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeachingScopeDialogActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		RadioButton rb = (RadioButton) view
				.findViewById(R.id.rb_teaching_scope);
		TextView tv = (TextView) view.findViewById(R.id.tv_teaching_scope);
		// Unchecking removes every copy of the label, and i-- keeps the index on the element that
		// shifted into the removed slot. Checking adds the label without looking for an existing
		// copy.
		if (rb.isChecked()) {
			rb.setChecked(false);
			for (int i = 0; i < Tools.listTeach.size(); i++) {
				if (Tools.listTeach.get(i).equals(tv.getText().toString())) {
					Tools.listTeach.remove(i--);
				}
			}
		} else {
			rb.setChecked(true);
			Tools.listTeach.add(tv.getText().toString());
		}
	}
}
