/*
 * Runs an account screen that shows the balance passed in the "money" extra and lets the user pick
 * a bound card, request a withdrawal or view withdrawal records. Each of the three POST requests
 * is given a Reply that remembers which branch its answer needs. On the main thread, Reply copies
 * that branch into b_tixian and httpStatus and then calls onRequestComplete. That method parses
 * the reply into accountList or listBank and sends message 17 or 18 to handlerAccount, which binds
 * the matching adapter. Tapping a card row sets cid, and a withdrawal cannot be sent without it.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.WithDrawalActivity;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.AccountInfo;
import com.brabeno.jallatix.bean.BankInfo;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements HttpUtils.CallBack {
	/**
	 * Always replaced by a new list and never cleared in place, so an adapter already bound keeps
	 * its list until message 17 rebinds it.
	 */
	private List<AccountInfo> accountList = new ArrayList<AccountInfo>();
	private Button btn_withdrawal;
	private TextView et_yinhang;
	private EditText et_money;
	private Button querentixian;
	private Button btn_top_up;
	/**
	 * The tag of the selected card row. "" means no card is chosen, and the confirm button then
	 * does nothing.
	 */
	String cid = "";
	/**
	 * The highlighted row's text; null until the first row is tapped.
	 */
	TextView vi = null;
	private ScrollView sv_tixian;
	private LinearLayout ll_tixian;
	private ListView lv_list_info;
	private ListView lv_tixianjilu;
	/**
	 * Together with httpStatus, this picks how onRequestComplete reads a reply. Reply sets both
	 * just before the call.
	 */
	private boolean b_tixian = false;
	boolean httpStatus = false;
	List<BankInfo> listBank = new ArrayList<BankInfo>();
	private TextView tv_account_balance_Money;
	private static final String TAG = "MyAccountActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		AppManager.activityS.add(this);
		initView();
	}
	private void initView()
	{
		lv_tixianjilu = (ListView)findViewById(R.id.lv_tixianjilu);
		tv_account_balance_Money = (TextView)findViewById(R.id.tv_account_balance_Money);
		et_yinhang = (TextView)findViewById(R.id.et_yinhang);
		et_money = (EditText)findViewById(R.id.et_money);
		querentixian = (Button)findViewById(R.id.querentixian);
		
		btn_withdrawal = (Button)findViewById(R.id.btn_withdrawal);
		sv_tixian = (ScrollView)findViewById(R.id.sv_tixian);
		ll_tixian = (LinearLayout)findViewById(R.id.ll_tixian);
		lv_list_info = (ListView)findViewById(R.id.lv_list_info);
		// The first tap highlights a row and records its cid. A later tap on a row with a
		// different tag moves the highlight and cid to it, and a tap on the same tag changes
		// nothing.
		lv_list_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(vi == null)
				{
					vi = (TextView)view.findViewById(R.id.tv_info);
					vi.setBackgroundResource(R.drawable.bg_title);
					cid = vi.getTag().toString();
					System.out.println(vi.getTag());
				}
				else 
				{
					TextView tv = (TextView)view.findViewById(R.id.tv_info);
					if(!tv.getTag().equals(vi.getTag()))
					{
						tv.setBackgroundResource(R.drawable.bg_title);
						vi.setBackgroundResource(R.drawable.bg_line);
						vi = tv;
						cid = tv.getTag().toString();
						System.out.println(tv.getTag());
					}
					
				}
			}
		});
		// Shows the withdrawal form, hides the records list and reloads the card list.
		btn_withdrawal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lv_tixianjilu.setVisibility(View.GONE);
				sv_tixian.setVisibility(View.VISIBLE);
				ll_tixian.setVisibility(View.VISIBLE);
				accountList = new ArrayList<AccountInfo>();
				queryBankCardRecord();
				
			}
		});
		et_yinhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Request code 456. onActivityResult reloads the cards when it gets result code
				// 654, whatever the request code.
				MyAccountActivity.this.startActivityForResult(new Intent(MyAccountActivity.this,WithDrawalActivity.class), 456);
			}
		});
		btn_top_up = (Button)findViewById(R.id.btn_top_up);
		tv_account_balance_Money.setText(getIntent().getStringExtra("money"));
		querentixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs an amount and a chosen card. With a balance of "100.5", an amount of
				// "100.5" or "50" proceeds, while "150" shows the insufficient-balance toast.
				// Non-numeric text in either field sends nothing.
				if(!et_money.getText().toString().equals("") && !cid.equals(""))
				{
					try {
						double money = Double.parseDouble(tv_account_balance_Money.getText().toString());
						double tixian_money = Double.parseDouble(et_money.getText().toString());
						if(money >= tixian_money)
						{
							withDraw();
						}
						else {
							Toast.makeText(MyAccountActivity.this, "余额不足", Toast.LENGTH_SHORT).show();
						}
					} catch (NumberFormatException e) {
						// 金额或余额不是数字：不提现
					}
				}
			}
		});
		// Shows the withdrawal records list, hides the form and loads the records.
		btn_top_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lv_tixianjilu.setVisibility(View.VISIBLE);
				sv_tixian.setVisibility(View.GONE);
				ll_tixian.setVisibility(View.GONE);
				b_tixian = true;
				listBank = new ArrayList<BankInfo>();
				queryTixianJilu();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==654)
		{
			accountList = new ArrayList<AccountInfo>();
			queryBankCardRecord();
		}
	}
	private void queryTixianJilu()
	{
		String Url = Tools.URL + "Common/userWithdrawRecord?";
		try {
			// Reply(true, false) sends the answer to the record parser.
			HttpUtils.doPostAsyn(Url, "token="+ Tools.getSharedPreferences(MyAccountActivity.this), new Reply(true, false));
			System.out.println(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	private void withDraw()
	{
		httpStatus = true;
		String info="";
		// For cid "7" and amount "50", the body becomes token=…&data={"cid":"7","sum":"50"}, built
		// by plain string joining.
		info += "\"cid\":\"" + cid + "\",";
		info += "\"sum\":\"" + et_money.getText().toString() + "\"";
		String json = "&data={"+info+"}";
		String Url = Tools.URL + "Teach/withdraw?";
		try {
			// Reply(false, true) sends the answer to the withdrawal branch.
			HttpUtils.doPostAsyn(Url, "token="+ Tools.getSharedPreferences(MyAccountActivity.this)+json, new Reply(false, true));
			System.out.println(Url+json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void queryBankCardRecord()
	{
		httpStatus = false;
		String Url = Tools.URL + "Common/bankCardRecord?";
		try {
			// Reply(false, false) sends the answer to the card-list parser.
			HttpUtils.doPostAsyn(Url, "token="+ Tools.getSharedPreferences(MyAccountActivity.this), new Reply(false, false));
			System.out.println(Url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_account, menu);
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG); 
		MobclickAgent.onPause(this);
	}
	/** 记下发请求时的分支：回复在主线程按它处理，不读之后的点击改过的标志 */
	class Reply implements HttpUtils.CallBack {
		boolean tixian, status;
		Reply(boolean tixian, boolean status) {
			this.tixian = tixian;
			this.status = status;
		}
		@Override
		public void onRequestComplete(final String result) {
			// The flag writes and the call run in one Runnable on the main thread, so no other
			// reply can change the flags between them.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					b_tixian = tixian;
					httpStatus = status;
					MyAccountActivity.this.onRequestComplete(result);
				}
			});
		}
	}
	@Override
	public void onRequestComplete(String result) {
		// Three branches: withdrawal records, then withdrawal result when httpStatus is set, and
		// otherwise the card list.
		if(b_tixian)
		{
			b_tixian = false;
			// 每个回复填一张新表：先到的回复和已绑定的列表都不受后来的回复影响
			listBank = new ArrayList<BankInfo>();
			try {
				JSONArray array = new JSONArray(result);
				// Every record needs cardNo, sum, ctime, state, ltime and bank_name. Parsing stops
				// at the first bad entry but keeps the ones already added, and message 18 is still
				// sent. If the third record lacks "ltime", for example, two rows are shown.
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					BankInfo bankInfo = new BankInfo();
					bankInfo.setCardNo(obj.getString("cardNo"));
					bankInfo.setSum(obj.getString("sum"));
					bankInfo.setCtime(obj.getString("ctime"));
					bankInfo.setState(obj.getString("state"));
					bankInfo.setLtime(obj.getString("ltime"));
					bankInfo.setBank_name(obj.getString("bank_name"));
					listBank.add(bankInfo);
				}
				
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			handlerAccount.sendEmptyMessage(18);
		}
		else {
			if(httpStatus)
			{
				// Only the exact reply "[]" counts as a finished withdrawal; any other reply
				// leaves the screen unchanged.
				if(result.equals("[]"))
				{
					Intent intent = new Intent(MyAccountActivity.this,SubmitActivity.class);
					intent.putExtra("code", "tixian");
					startActivity(intent);
					// Empties both slots of the shared Tools.city, Tools.province and Tools.bank
					// arrays.
					Tools.city[0] = "";
					Tools.city[1] = "";
					
					Tools.province[0] = "";
					Tools.province[1] = "";
					
					Tools.bank[0] = "";
					Tools.bank[1] = "";
					
					double money = Double.parseDouble(tv_account_balance_Money.getText().toString());
					double tixian_money = Double.parseDouble(et_money.getText().toString());
					// The remaining balance is the shown balance minus the typed amount. For
					// example, 100.5 − 50 stores "50.5" under "over" in the detail preferences.
					double over = money - tixian_money;
					SharedPreferences sp = Tools.getSharedPreferencesDetail(MyAccountActivity.this);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("over", over+"");
					editor.commit();
					
					// Result code 753 goes to the caller. finish runs 1.2 s later from a
					// background thread.
					MyAccountActivity.this.setResult(753);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {Thread.sleep(1200);
							MyAccountActivity.this.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
							
						}
					}).start();
				}
			}
			else {
			// Unlike the records branch, a failure on any entry skips message 17, so the card list
			// stays as it was.
			accountList = new ArrayList<AccountInfo>();
			try {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.setCardNo(obj.getString("cardNo"));
					accountInfo.setCid(obj.getString("cid"));
					accountInfo.setName(obj.getString("name"));
					accountList.add(accountInfo);
				}
				handlerAccount.sendEmptyMessage(17);}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}}
		
		
	}
	Handler handlerAccount = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 17:
				AdapterInfo adapterInfo = new AdapterInfo(MyAccountActivity.this,accountList);
				TextView tv = (TextView)LayoutInflater.from(MyAccountActivity.this).inflate(R.layout.item_bank_account, null).findViewById(R.id.tv_info);
				// Makes the list tall enough for every row: (row height from the item layout + 3)
				// × card count. For example, with 40 px rows and 3 cards the height is 129 px.
				lv_list_info.getLayoutParams().height = ( tv.getLayoutParams().height+3)*accountList.size();
				lv_list_info.setAdapter(adapterInfo);
				break;
			case 18:
				// Records use listBank as it stands when the message is handled.
				AdapterBankInfo adapterBankInfo = new AdapterBankInfo(MyAccountActivity.this,listBank);
				lv_tixianjilu.setAdapter(adapterBankInfo);
			default:
				break;
			}
		};
	};
	class AdapterInfo extends BaseAdapter
	{
		Context mContext = null;
		List<AccountInfo> data = null;
		public AdapterInfo(Context ctx,List<AccountInfo> data)
		{
			this.mContext = ctx;
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public AccountInfo getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_account, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.tv_info = (TextView)view.findViewById(R.id.tv_info);
			view.setTag(holder);
			AccountInfo info = getItem(position);
			// Shows the first 10 characters of the card number, then nine asterisks and the holder
			// name. The row's tag carries the cid that the item click listener reads.
			holder.tv_info.setText(info.getCardNo().substring(0, 10)+"*********\t" +info.getName());
			holder.tv_info.setTag(info.getCid());
			return view;
		}
		class ViewHolder
		{
			TextView tv_info;
		}
	}
	class AdapterBankInfo extends BaseAdapter
	{
		Context mContext = null;
		List<BankInfo> data = null;
		public AdapterBankInfo(Context ctx,List<BankInfo> data)
		{
			this.mContext = ctx;
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public BankInfo getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_tixian_jilu, parent,false);
			ViewHolder holder = new ViewHolder();
			holder.tv_bank_info = (TextView)view.findViewById(R.id.tv_bank_info);
			holder.tv_apply_for_time = (TextView)view.findViewById(R.id.tv_apply_for_time);
			holder.tv_withdrawal_money = (TextView)view.findViewById(R.id.tv_withdrawal_money);
			holder.tv_transfering= (TextView)view.findViewById(R.id.tv_transfering);
			holder.tv_have_to_deal_with= (TextView)view.findViewById(R.id.tv_have_to_deal_with);
			view.setTag(holder);
			BankInfo info = getItem(position);
			// Label is the bank name followed by the last four characters of the card number, e.g.
			// "提现(bank1234)".
			holder.tv_bank_info.setText("提现("+info.getBank_name()+info.getCardNo().substring(info.getCardNo().length()-4, info.getCardNo().length())+")");
			holder.tv_withdrawal_money.setText(info.getSum()+"元");
			// State "0" shows ctime and highlights the transferring badge. State "1" shows ltime
			// and highlights the handled badge. Any other state leaves the time and badges as the
			// layout has them.
			if(info.getState().equals("0"))
			{
				holder.tv_apply_for_time.setText(DateUtils.getDateToString(Long.parseLong(info.getCtime())));
				holder.tv_transfering.setBackgroundResource(R.drawable.item_title_jilu);
				holder.tv_transfering.setTextColor(getResources().getColor(R.color.title_color));
				holder.tv_have_to_deal_with.setBackgroundResource(R.drawable.bg_state);
				holder.tv_have_to_deal_with.setTextColor(getResources().getColor(R.color.gray));
			
			}
			else if(info.getState().equals("1"))
			{
				holder.tv_apply_for_time.setText(DateUtils.getDateToString(Long.parseLong(info.getLtime())));
				holder.tv_transfering.setBackgroundResource(R.drawable.bg_state);
				holder.tv_transfering.setTextColor(getResources().getColor(R.color.gray));
				holder.tv_have_to_deal_with.setBackgroundResource(R.drawable.item_title_jilu);
				holder.tv_have_to_deal_with.setTextColor(getResources().getColor(R.color.title_color));
			}
			return view;
		}
		class ViewHolder
		{
			TextView tv_bank_info;
			TextView tv_apply_for_time;
			TextView tv_withdrawal_money;
			TextView tv_transfering;
			TextView tv_have_to_deal_with;
		}
	}
}
