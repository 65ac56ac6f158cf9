/*
 * Lets a teacher see, add and delete priced courses kept on the server. onCreate posts the course
 * query and opens LoadingActivity, while init fills the subject spinner from the comma-separated
 * codes stored under "subject". Every request answers through onRequestComplete: a JSON array
 * rebuilds dataList and posts 0X11 to handler, which calls closeA on the LoadingActivity instance
 * and redraws the swipe list. An add that returns "success" sets b_add_query and re-queries, so
 * the next redraw also opens SubmitActivity with "add"; a "delete" reply opens it with "delete".
 */
package com.jallatix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.fxsky.swipelist.adapter.SwipeAdapter;
import com.fxsky.swipelist.widget.SwipeListView;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.activity.LoadingActivity;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppointmentAdminActivity extends BaseActivity implements HttpUtils.CallBack{
	private static final String TAG = "AppointmentAdminActivity";
	int[] nums;
	SimpleAdapter adapter;
	List<Map<String, Object>> dataList;
	EditText et_money;
	TextView tv_youhua_delete;
	Spinner spinner;
	
	Button btn_add;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_appointment_admin);
		setTitle("发布课程");
		nums = Tools.getScreenSize(this);
		dataList = new ArrayList<Map<String, Object>>();
		sp = Tools.getSharedPreferencesDetail(this);
		tv_youhua_delete = (TextView)findViewById(R.id.tv_youhua_delete);
		// queryCourse runs before init, but init must still run before the listener below, because
		// btn_add is only looked up there.
		queryCourse();
		init();
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addCourse();
			}
		});
	}
	private void init() {
		btn_add = (Button)findViewById(R.id.btn_add);
		et_money = (EditText)findViewById(R.id.et_money);
		// With no stored subjects the spinner stays null, which makes addCourse do nothing. Codes
		// outside 1 to 4 are shown as they are, e.g. "1,5" gives the items 听力一对一 and 5.
		if(!TextUtils.isEmpty(sp.getString("subject", ""))){
			String[] st = sp.getString("subject", "").split(",");
			for(int i=0; i<st.length;i++){
				if(st[i].equals("1")){
					st[i] = "听力一对一";
				}else if(st[i].equals("2")){
					st[i] = "阅读一对一";
				}else if(st[i].equals("3")){
					st[i] = "口语一对一";
				}else if(st[i].equals("4")){
					st[i] = "写作一对一";
				}
			}
			spinner = (Spinner)findViewById(R.id.spinner);
			ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, st);
			subjectAdapter.setDropDownViewResource(R.layout.drop_down_item);
			spinner.setAdapter(subjectAdapter);
		}
	}
	
		/**
		 * Does nothing while the price field is empty or no subject is stored (then init set up no
		 * spinner). With price 50 and the first subject, the body is
		 * &data={"name":"听力一对一","price":"50","subject":"1"}.
		 */
		private void addCourse() {
		String Url = Tools.URL+"Teach/addCourse?";
		String data = "";
		if(!et_money.getText().toString().equals("") && spinner != null){
				data +="\"name\":"+"\""+spinner.getSelectedItem().toString()+"\""+",";
				data +="\"price\":"+"\""+et_money.getText().toString()+"\""+",";
				// Maps the label back to its code; a label outside the four cases, such as a raw
				// code left by init, leaves subject empty.
				String subject="";
				if(spinner.getSelectedItem().toString().equals("听力一对一")){
					subject = "1";
				}else if(spinner.getSelectedItem().toString().equals("阅读一对一")){
					subject="2";
				}else if(spinner.getSelectedItem().toString().equals("口语一对一")){
					subject="3";
				}else if(spinner.getSelectedItem().toString().equals("写作一对一")){
					subject="4";
				}
				data +="\"subject\":"+"\""+subject+"\"";
				String json_data = "&data={"+data+"}";
				try {
					// The reply arrives in onRequestComplete, where "success" clears the list and
					// reloads it through queryAddCourse.
					HttpUtils.doPostCouresAsyn(Url, "token="+Tools.getSharedPreferences(AppointmentAdminActivity.this)+json_data, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	private void queryCourse() {
		String Url = Tools.URL + "Teach/course?";
		try {
			// Same request as queryAddCourse, but it also opens LoadingActivity with the extra
			// "QueryCourse"; handler calls closeA on it once the list arrives.
			HttpUtils.doPostCouresAsyn(Url, "token="+Tools.getSharedPreferences(AppointmentAdminActivity.this), this);
			Intent intent = new Intent(this,LoadingActivity.class);
			intent.putExtra("Activity", "QueryCourse");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-fetches the course list after an add without opening LoadingActivity; its JSON reply
	 * reaches handler, where b_add_query opens SubmitActivity.
	 */
	private void queryAddCourse(){
		String Url = Tools.URL + "Teach/course?";
		try {
			HttpUtils.doPostCouresAsyn(Url, "token="+Tools.getSharedPreferences(this), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void deleteCourse(String cid){
		String Url = Tools.URL + "Teach/delCourse?";
		String id = "&id="+cid;
		try {
			HttpUtils.doPostDelCouresAsyn(Url, "token="+Tools.getSharedPreferences(AppointmentAdminActivity.this)+id, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.appointment_admin, menu);
		return true;
	}
	@Override
	public void onRequestComplete(String code) {
		try {
			// "error" replies are dropped with no action; the two fixed words are checked before
			// anything is parsed as JSON.
			if(!code.equals("error")){
				if(code.equals("success")){
					dataList.clear();
					// Set before the re-query so the redraw that follows knows this load came from
					// an add.
					b_add_query = true;
					queryAddCourse();
				}else if(code.equals("delete")){
					Intent intent = new Intent(this,SubmitActivity.class);
					intent.putExtra("code", "delete");
					startActivity(intent);
				}else{
					// Each element needs name, price and id, or a JSONException ends the loop and
					// is only printed, leaving dataList partly filled and no redraw posted.
					JSONArray arr = new JSONArray(code);
					dataList.clear();
					for(int i=0;i<arr.length();i++){
						JSONObject obj = (JSONObject)arr.get(i);
						System.out.println("课程为:"+obj.getString("name")+",价格为:"+obj.getString("price")+"元");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", "课程："+obj.getString("name"));
						map.put("msg", "价格："+obj.getString("price")+"元/小时");
						// The load-time index, used by the delete handler to find this row again;
						// indices are unique within one load.
						map.put("remove", i);
						map.put("id", obj.getInt("id"));
						dataList.add(map);
					}
					handler.sendEmptyMessage(0X11);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
		/**
		 * Created with the activity on the main thread, so initView and startActivity run there.
		 */
		Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				LoadingActivity.getInstance().closeA();
				initView();
				if(b_add_query){
					Intent intent = new Intent(AppointmentAdminActivity.this,SubmitActivity.class);
					intent.putExtra("code", "add");
					startActivity(intent);
					// Cleared so a later list load not caused by an add does not open
					// SubmitActivity again.
					b_add_query = false;
				}
			}
		};
		
		private SwipeListView mListView;
		private boolean b_add_query = false;
		private void initView() {
			mListView = (SwipeListView) findViewById(R.id.listview);
			// A new adapter over the shared dataList is built on every load; the right-side width
			// comes from the list view.
			final SwipeAdapter mAdapter = new SwipeAdapter(this, dataList, mListView.getRightViewWidth());
			mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
				
				@Override
				public void onRightItemClick(View v, int position) {
					Map<String, Object> map = dataList.get(position);
					Object remove = map.get("remove");
					// Rows are matched by their stored "remove" index rather than by position, and
					// each match sends one delete request with that row's id.
					for(Map<String, Object> map1:dataList){
						if(remove.equals(map1.get("remove"))){
							deleteCourse(map1.get("id").toString());
						}
					}
					// The row is removed locally at once without waiting for the server, and the
					// adapter is set again so the list redraws.
					dataList.remove(position);//删除数据
					mListView.setAdapter(mAdapter);
				}
			});
			mListView.setAdapter(mAdapter);
		}
		
		@Override
	public void onResume() {
			super.onResume();
			MobclickAgent.onPageStart("AppointmentAdminActivity"); //统计页面
			MobclickAgent.onResume(this);          //统计时长
	}
		@Override
	public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd("AppointmentAdminActivity"); 
			MobclickAgent.onPause(this);
	}
}
