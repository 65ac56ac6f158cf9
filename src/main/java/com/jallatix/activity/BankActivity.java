/*
 * Shows a tap-to-pick list for the withdrawal form, chosen by the intent extra "option": "city"
 * picks a province then a city, "bank" picks a bank. Picks go into the static arrays
 * Tools.province, Tools.city and Tools.bank as name and code, which the caller reads after
 * setResult. Each query posts to the server, and onRequestComplete appends names to list and codes
 * to listNum in step before handler binds a fresh AdapterInfo. The intent must carry "option";
 * without it the equals calls throw.
 */
package com.jallatix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankActivity extends BaseActivity implements HttpUtils.CallBack{
	private static final String TAG = "BankActivity";
	private ListView lv_info;
	private List<String> list = new ArrayList<String>();
	private List<String> listNum = new ArrayList<String>();
	AdapterInfo adapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提现");
		setView(R.layout.activity_bank);
		lv_info = (ListView)findViewById(R.id.lv_bank_num);
		// Both slots are blanked first so a caller reading them finds empty strings rather than an
		// earlier pick.
		if(getIntent().getStringExtra("option").equals("city")){
			Tools.city[0] = "";
			Tools.city[1] = "";
			Tools.province[0] = "";
			Tools.province[1] = "";
			queryProvince();
		}else if(getIntent().getStringExtra("option").equals("bank")){
			Tools.bank[0] = "";
			Tools.bank[1] = "";
			queryHangNum();
		}
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				if(getIntent().getStringExtra("option").equals("city")){
					TextView tv = (TextView) v.findViewById(R.id.tv_info);
					// An empty province name marks the first tap: it stores the province, and the
					// next tap, on a city row, stores the city.
					if(TextUtils.isEmpty(Tools.province[0])){
						Tools.province[0] = tv.getText().toString();
						// listNum lines up with list by index because onRequestComplete appends to
						// both for each element, so arg2 picks the matching code.
						Tools.province[1] = listNum.get(arg2);
						// Both lists are cleared before queryCity so the city reply replaces the
						// province rows instead of being appended after them.
						listNum.clear();
						list.clear();
						adapter.notifyDataSetChanged();
						queryCity();
						// The result is set already here, so leaving before a city is picked still
						// returns 0X299 with Tools.city empty.
						setResult(0X299);
					}else{
						Tools.city[0] = tv.getText().toString();
						Tools.city[1] = listNum.get(arg2);
						setResult(0X299);
						finish();
					}
				}else if(getIntent().getStringExtra("option").equals("bank")){
					TextView tv = (TextView) v.findViewById(R.id.tv_info);
					Tools.bank[0] = tv.getText().toString();
					Tools.bank[1] = listNum.get(arg2);
					setResult(0X22C);
					finish();
				}
			}
		});
	}
	private void queryCity() {
				String Url = Tools.URL +"Common/city?";
				try {
						// Apart from pid, the province code stored by the first tap, only type=2
						// here versus type=1 in queryProvince tells the two queries apart.
						HttpUtils.doPostAsyn(Url, "token="+Tools.getSharedPreferences(this)+"&type=2"+"&pid="+Tools.province[1], this);
						System.out.println(Url+"token=***"+"&type=2"+"&pid="+Tools.province[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	
	private void queryProvince() {
		String Url = Tools.URL +"Common/city?";
		try {
				HttpUtils.doPostAsyn(Url, "token="+Tools.getSharedPreferences(this)+"&type=1", this);
				System.out.println(Url+"token=***"+"&type=1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void queryHangNum() {
		String Url = Tools.URL + "Common/display?";
		try {
			HttpUtils.doPostAsyn(Url, "token="+Tools.getSharedPreferences(this)+"&type=5", this);
			System.out.println(Url+"token=***"+"&type=5");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bank, menu);
		return true;
	}
	
	@Override
	public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("BankActivity"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
	}
		@Override
	public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("BankActivity"); 
			MobclickAgent.onPause(this);
	}
	
	@Override
	public void onRequestComplete(final String result) {
		// The lists the adapter shows change only on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onRequestComplete(result);
				}
			});
			return;
		}
		try {
			JSONArray arr = new JSONArray(result);
			// Rows are appended, not replaced; the province tap clears both lists before the city
			// query.
			for(int i=0; i<arr.length();i++){
				JSONObject obj = arr.getJSONObject(i);
				list.add(obj.getString("name"));
				if(getIntent().getStringExtra("option").equals("city")){
					// City replies give the code in "uid", bank replies in "mark"; a missing key
					// throws JSONException, which is printed and stops the fill before any redraw.
					listNum.add(obj.getString("uid"));
				}else if(getIntent().getStringExtra("option").equals("bank")){
					listNum.add(obj.getString("mark"));
				}
				
			}
			handler.sendEmptyMessage(0X11);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// A new adapter is built over the same list object each time, showing the
					// lists as they stand at this point.
					adapter = new AdapterInfo(BankActivity.this, list);
					lv_info.setAdapter(adapter);
				}
			});
		}
	};
	class AdapterInfo extends BaseAdapter{
		Context mContext = null;
		List<String> data = null;
		/**
		 * Keeps a reference to the caller's list, so later changes to it show after
		 * notifyDataSetChanged.
		 */
		public AdapterInfo(Context ctx, List<String> data){
			super();
			mContext = ctx;
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored as the view's tag, skipping the
			// findViewById lookup.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_font, parent, false);
				holder = new ViewHolder();
				holder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			String str = this.getItem(position).toString();
			holder.tv_info.setText(str);
			return convertView;
		}
		class ViewHolder{
			TextView tv_info;
		}
	}
}
