/*
 * Collects a bank card's details for withdrawal and submits them to the server, with bank and city
 * picked in BankActivity. initView wires the pickers and the commit button. Each picker leaves its
 * choice in the shared static arrays Tools.bank, Tools.city and Tools.province, and
 * onActivityResult copies that choice into the form. Commit checks the form, builds a BankInfo and
 * posts it asynchronously through commitBankCar. The reply arrives in onRequestComplete, which on
 * success opens SubmitActivity, clears the shared arrays and closes this screen.
 */
package com.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.bean.BankInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

public class WithDrawalActivity extends BaseActivity implements HttpUtils.CallBack {
	private static final String TAG = WithDrawalActivity.class.getSimpleName();
	/**
	 * The two TextViews are filled only from picker results; the three EditTexts are typed by the
	 * user.
	 */
	private EditText et_kahao;
	private TextView et_yinhang;
	private TextView et_city;
	private EditText et_chikaren;
	private EditText et_zhihang;
	private Button btn_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提现");
		setView(R.layout.activity_with_drawal);
		initView();
	}

	private void initView() {
		et_kahao = (EditText) findViewById(R.id.et_kahao);
		et_yinhang = (TextView) findViewById(R.id.et_yinhang);
		et_city = (TextView) findViewById(R.id.et_city);
		et_chikaren = (EditText) findViewById(R.id.et_chikaren);
		et_zhihang = (EditText) findViewById(R.id.et_zhihang);

		btn_commit = (Button) findViewById(R.id.btn_commit);

		// Both pickers start BankActivity with the same request code, 0x9d, and the "option" extra
		// selects bank or city mode, so onActivityResult tells the two replies apart by result
		// code rather than request code.
		et_yinhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithDrawalActivity.this,
						BankActivity.class);
				intent.putExtra("option", "bank");
				startActivityForResult(intent, 0x9d);
			}
		});

		et_city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WithDrawalActivity.this,
						BankActivity.class);
				intent.putExtra("option", "city");
				startActivityForResult(intent, 0x9d);
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submission goes ahead only when all five fields hold text; if any is empty, the
				// click does nothing and shows no message.
				if (!et_kahao.getText().toString().equals("")
						&& !et_yinhang.getText().toString().equals("")
						&& !et_city.getText().toString().equals("")
						&& !et_chikaren.getText().toString().equals("")
						&& !et_zhihang.getText().toString().equals("")) {
					BankInfo bank = new BankInfo();
					bank.setCardNo(et_kahao.getText().toString());
					// The bank id and city id are read from index 1 of the shared Tools arrays,
					// not from the view tags set in onActivityResult.
					bank.setBid(Tools.bank[1]);
					bank.setAccount_city(Tools.city[1]);
					bank.setCardholder(et_chikaren.getText().toString());
					bank.setSubbranch(et_zhihang.getText().toString());
					commitBankCar(bank);
				}
			}
		});

	}

	/**
	 * Builds the data parameter by hand and appends it after the token read from shared
	 * preferences, e.g. card 6222 gives &data={"cardNo":"6222",...}. The reply comes back through
	 * onRequestComplete because this activity is passed as the callback.
	 */
	private void commitBankCar(BankInfo bank) {
		String info = "";

		// values are quoted and escaped so user input cannot break the JSON
		info += "\"cardNo\":" + JSONObject.quote(bank.getCardNo()) + ",";
		info += "\"bid\":" + JSONObject.quote(bank.getBid()) + ",";
		info += "\"account_city\":" + JSONObject.quote(bank.getAccount_city())
				+ ",";
		info += "\"cardholder\":" + JSONObject.quote(bank.getCardholder()) + ",";
		info += "\"subbranch\":" + JSONObject.quote(bank.getSubbranch());
		String json_data = "&data={" + info + "}";
		String Url = Tools.URL + "Common/bankSubmit?";
		try {
			HttpUtils.doPostAsyn(Url, "token="
					+ Tools.getSharedPreferences(this) + json_data, this);
			System.out.println(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bank picker leaves its choice in Tools.bank, with index 0 shown as the field's text
		// and index 1 kept as its tag.
		if (resultCode == 0x22C) {
			et_yinhang.setText(Tools.bank[0]);
			et_yinhang.setTag(Tools.bank[1]);

		}
		if (resultCode == 0x299) {

			// An empty city name clears both the text and the tag, so the commit check then blocks
			// submission.
			if (!TextUtils.isEmpty(Tools.city[0])) {
				// The shown text is the province name followed directly by the city name, with no
				// separator.
				et_city.setText(Tools.province[0] + Tools.city[0]);
				et_city.setTag(Tools.city[1]);
			} else {
				et_city.setText("");
				et_city.setTag("");
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.with_drawal, menu);
		return true;
	}

	/**
	 * Page start and end are paired under TAG in onResume and onPause, so the analytics count time
	 * spent on this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestComplete(String result) {
		// Only "[]" means the card was saved. Otherwise the form and its picks stay for another try.
		if (!result.equals("[]")) {
			return;
		}
		Intent intent = new Intent(this, SubmitActivity.class);
		intent.putExtra("code", "commit");
		startActivity(intent);

		// Clearing the shared picks stops a later form from showing this card's bank and city.
		Tools.city[0] = "";
		Tools.city[1] = "";
		Tools.province[0] = "";
		Tools.province[1] = "";
		Tools.bank[0] = "";
		Tools.bank[1] = "";

		// The delay runs off the main thread, so SubmitActivity appears first and this screen
		// closes about 1.2 seconds later with result 0x28e.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1200);
					setResult(0x28e);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

}
