/*
 * Lets the user schedule one lesson on an ongoing order by picking the student order, date, time
 * span and address, then posting it to the server. On start, a "table_id" extra fetches that
 * lesson's details; without it, the local order store is cleared and the ongoing orders are
 * fetched, and the first order fills the header. Every reply goes through onRequestComplete into
 * the shared field result, and the handler chooses what to do from status codes and panduanStr.
 * The time and address screens write to the static arrays Tools.time and Tools.myInfo, which
 * onActivityResult and the save path read back.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jallatix.activity.R;
import com.jallatix.activity.SubmitActivity;
import com.jallatix.activity.TeachingAddressActivity;
import com.jallatix.activity.TimeDialogActivity;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.dao.OrderDao;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;
import com.brabeno.jallatix.view.SelectBirthday;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for scheduling a lesson on an existing order. One HttpUtils callback serves its requests,
 * and panduanStr tells the handler which one the stored response belongs to: "query" means a JSON
 * array of orders, "add" means a lesson's details (the update path) or the result of saving.
 */
public class AddCourseInfoActivity extends BaseActivity implements View.OnClickListener,
		HttpUtils.CallBack {

	private static final String TAG = "AddCourseInfoActivity";
	private ImageView img_photo;
	private TextView tv_name_info, tv_date_info, tv_what_to_teach_info,
			tv_zongkeshi, tv_weiwancheng, tv_address, tv_time_length, tv_time;
	private Button btn_save;
	OrderDao od;
	/**
	 * Stays empty until an order is loaded or chosen; saving refuses while it is empty.
	 */
	private String oid="";
	private RelativeLayout relative_personal_info,relative_teaching_time,relative_teaching_address;
	
	private TextView tv_weianpai;
	DisplayImageOptions options;
	/**
	 * Endpoint for saving the lesson, used only by addCourseInfo.
	 */
	String Url = Tools.URL + "Teach/addCurriculum?";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.activityS.add(this);
		setTitle("添加课程");
		setView(R.layout.activity_add_course_info);
		sp = Tools.getSharedPreferencesDetail(this);
		
		// The image loader is a static shared with MainActivity, so it is initialised only if no
		// screen has done so yet.
		if (!MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.pictures_no) // 在ImageView加载过程中显示图片
		.showImageForEmptyUri(R.drawable.ic_empty) // image连接地址为空时
		.showImageOnFail(R.drawable.ic_error) // image加载失败
		.cacheInMemory(true) // 加载图片时会在内存中加载缓存
		.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
		.displayer(new RoundedBitmapDisplayer(60)) // 设置用户加载图片task(这里是圆角图片显示)
		.build();
		
		tv_date_info = (TextView) findViewById(R.id.tv_date_info);
		tv_date_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				birth = new SelectBirthday(AddCourseInfoActivity.this);
				birth.showAtLocation((View) findViewById(R.id.root),
						Gravity.BOTTOM, 0, 0);// 设置出现的位置
			}
		});
		img_photo = (ImageView) findViewById(R.id.img_photo);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_name_info = (TextView) findViewById(R.id.tv_name_info);
		tv_what_to_teach_info = (TextView) findViewById(R.id.tv_what_to_teach_info);
		tv_zongkeshi = (TextView) findViewById(R.id.tv_zongkeshi);
		tv_weiwancheng = (TextView) findViewById(R.id.tv_weiwancheng);
		tv_weianpai = (TextView) findViewById(R.id.tv_weianpai);
		tv_time_length = (TextView) findViewById(R.id.tv_time_length);
		
		// The address from Tools.myInfo is replaced further down by the "area" preference.
		tv_address.setText(Tools.myInfo[0]);
		

		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		
		relative_personal_info = (RelativeLayout) findViewById(R.id.relative_personal_info);
		relative_personal_info.setOnClickListener(this);
		relative_teaching_time = (RelativeLayout) findViewById(R.id.relative_teaching_time);
		relative_teaching_time.setOnClickListener(this);
		relative_teaching_address = (RelativeLayout) findViewById(R.id.relative_teaching_address);
		relative_teaching_address.setOnClickListener(this);
		// Defaults the date to today in the same "yyyy-MM-dd" pattern that the save check parses
		// back.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		tv_date_info.setText(sdf.format(new Date()));
		tv_address.setText(sp.getString("area", ""));
		od = new OrderDao(this);
		// Clearing must succeed before the fetch, because the query path adds the fetched orders
		// to the local store.
		String table = getIntent().getStringExtra("table_id");
		if (!TextUtils.isEmpty(table)) {
			queryCourseInfo(table);
		} else {
			if (od.del_OInfo()) {
				queryOrderAll();
			}
		}
		
		
	}

	private void queryCourseInfo(String tableId) {
		// Marks the reply as a single lesson object for the handler.
		panduanStr = "add";
		String url = Tools.URL + "Teach/curriculumInfo?";
		try {
			HttpUtils.doPostAsyn(url, "token="
					+ Tools.getSharedPreferences(this) + "&id=" +tableId, this);
			System.out.println(url + "id=" + tableId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	SelectBirthday birth;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.relative_personal_info:
			{
				Intent intent = new Intent(AddCourseInfoActivity.this,StudentListActivity.class);
				// The request codes 333, 222 and 111 are matched in onActivityResult.
				startActivityForResult(intent,333);
			
			}
			break;

		case R.id.relative_teaching_time:
		{
			Intent intent = new Intent(AddCourseInfoActivity.this,TimeDialogActivity.class);
			startActivityForResult(intent, 222);
		}
			break;
			
		case R.id.relative_teaching_address:
		{
			Intent intent = new Intent(AddCourseInfoActivity.this,TeachingAddressActivity.class);
			startActivityForResult(intent, 111);
		}
			break;
			
		case R.id.btn_save:
			// If any of the three fields is empty, saving does nothing and shows no message.
			if (tv_name_info.getText().toString().equals("")
					|| tv_time.getText().toString().equals("")
					|| tv_address.getText().toString().equals("")) {
				
			}else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date d1 = null;
				try {
					d1 = dateFormat.parse(tv_date_info.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Both times are parsed from "HH:mm" text, so they share the same base day and
				// compare by time of day only. For example, now 14:30 against a start of 09:00
				// counts as already passed. With no time chosen yet, startDate stays null.
				SimpleDateFormat dateFormats = new SimpleDateFormat("HH:mm");
				Date startDate = null,nowDate = null;
				try {
					startDate = dateFormats.parse(Tools.time[0]);
					nowDate = new Date();
					nowDate = dateFormats.parse(dateFormats.format(nowDate));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The checks run in order and the first match wins. Today with a start time that
				// has passed, or no unscheduled lessons ("0"), or a date before today. A date of
				// today parses to midnight, so it is before now, and the same-day test keeps it
				// from being rejected. Then no order chosen, then no time picked. For example,
				// yesterday fails at the third check.
				if (dateFormat.format(d1).equals(dateFormat.format(new Date())) && startDate != null && nowDate.after(startDate)) {
					Toast.makeText(AddCourseInfoActivity.this, "时间选择错误", Toast.LENGTH_SHORT).show();
				}else if (tv_weianpai.getText().equals("0")) {
					Toast.makeText(AddCourseInfoActivity.this, "课时已安排完", Toast.LENGTH_SHORT).show();
				}else if (d1.before(new Date()) && !dateFormat.format(d1).equals(dateFormat.format(new Date()))) {
					Toast.makeText(AddCourseInfoActivity.this, "日期选择不正确", Toast.LENGTH_SHORT).show();
				}else if (oid.equals("")) {
					Toast.makeText(AddCourseInfoActivity.this, "请完整填入信息", Toast.LENGTH_SHORT).show();
				}else if (tv_time.getText().equals("请选择")) {
					Toast.makeText(AddCourseInfoActivity.this, "请完整填入信息", Toast.LENGTH_SHORT).show();
				}else {
					addCourseInfo();
				}
			}
			break;
		default:
			break;
		}

	}

	


	/**
	 * The codes are tested first, in this order. Any other reply is parsed as JSON according to
	 * panduanStr.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			
			// "1058" and "1056" close the screen. "1055" and "1057" only show a message. Each, and a
			// failed request, closes the loading screen that saving opened.
			if (result.equals("1058")) {
				LoadingActivity.getInstance().closeA();
				Toast.makeText(AddCourseInfoActivity.this, "该课程已经完结", Toast.LENGTH_SHORT).show();
				AddCourseInfoActivity.this.finish();
			}else if (result.equals("1056")) {
				LoadingActivity.getInstance().closeA();
				Toast.makeText(AddCourseInfoActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
				AddCourseInfoActivity.this.finish();
			}else if (result.equals("1055")) {
				LoadingActivity.getInstance().closeA();
				Toast.makeText(AddCourseInfoActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
			}else if (result.equals("1057")) {
				LoadingActivity.getInstance().closeA();
				Toast.makeText(AddCourseInfoActivity.this, "课程已完结", Toast.LENGTH_SHORT).show();
			}else if (result.equals("error")) {
				LoadingActivity.getInstance().closeA();
			}else if (result.equals("[]")&&panduanStr.equals("add")) {
				LoadingActivity.getInstance().closeA();
				Intent intent = new Intent(AddCourseInfoActivity.this,SubmitActivity.class);
				intent.putExtra("code", "add");
				startActivity(intent);
			}else {
				List<OrderInfo> list = new ArrayList<OrderInfo>();
				try {
					// Detail path: this fills the header from one lesson object. iIndex is then
					// set to 2, so the order refresh that follows stores orders without
					// overwriting the header. The return skips the reset of result at the end.
					if (panduanStr.equals("add")) {
						JSONObject obj;
						obj = new JSONObject(result);
						System.out.println(obj.getString("image"));
						MainActivity.imageLoader.displayImage(obj.getString("image"), img_photo, options, null);
						oid = obj.getString("oid");
						tv_name_info.setText(obj.getString("nickname"));
						tv_what_to_teach_info.setText(obj.getString("course"));
						tv_zongkeshi.setText(obj.getString("total"));
						tv_weiwancheng.setText(obj.getString("last"));
						tv_weianpai.setText(obj.getString("trend_last"));
						if (od.del_OInfo()) {
							iIndex = 2;
							queryOrderAll();
						}
						return;
					}else if (panduanStr.equals("query")) {
						// Query path: each array element becomes an OrderInfo. The whole list is
						// stored through the DAO, so case 333 can later look up an order by oid.
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj;
							obj = new JSONObject(jsonArray.get(i).toString());
							OrderInfo order = new OrderInfo();
							order.setNickname(obj.getString("nickname"));
							order.setAddtime(obj.getString("addtime"));
							order.setCourse(obj.getString("course"));
							order.setPrice(obj.getString("price"));
							order.setSum(obj.getString("sum"));
							order.setImage(obj.getString("image"));
							order.setTotal(obj.getString("total"));
							order.setStatus(obj.getString("status"));
							order.setLast(obj.getString("last"));
							order.setOid(obj.getString("oid"));
							order.setTrend_last(obj.getString("trend_last"));
							// Only the first order of the first list fills the header, because
							// iIndex never goes back to 1.
							if (iIndex==1) {
								iIndex = 2;
								MainActivity.imageLoader.displayImage(obj.getString("image"), img_photo, options, null);
								oid = obj.getString("oid");
								tv_name_info.setText(obj.getString("nickname"));
								tv_what_to_teach_info.setText(obj.getString("course"));
								tv_zongkeshi.setText(obj.getString("total"));
								tv_weiwancheng.setText(obj.getString("last"));
								tv_weianpai.setText(obj.getString("trend_last"));
							}
							list.add(order);
						}
						od.add_OInfo(list);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = "error";
			}
		};
	};
	
	private void queryOrderAll() {
		// Marks the reply as an array of orders.
		panduanStr =  "query";
		String url = Tools.URL + "Teach/order?";
		try {
			HttpUtils.doPostCouresAsyn(url, "token="
					+ Tools.getSharedPreferences(this) + "&status="+Tools.key_going, this);
			System.out.println(url + "status=" + Tools.key_going);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void addCourseInfo() {
		panduanStr = "add";
		String info = "";
		// The start and end come from the date text plus the chosen "HH:mm" times in Tools.time.
		// Each converted value is cut to its first 10 characters; if it were a 13-digit
		// millisecond count, that would keep whole seconds.
		String start_time = DateUtils.getStringToDate(tv_date_info.getText()+" " + Tools.time[0])+"";
		String end_time = DateUtils.getStringToDate(tv_date_info.getText()+" " + Tools.time[1])+"";
		info+="\"oid\":\""+oid+"\",";
		info+="\"begin_time\":\""+start_time.substring(0, 10) +"\",";
		info+="\"end_time\":\""+end_time.substring(0, 10) +"\",";
		// JSONObject.quote escapes the free-text address and adds its quotes. The oid and the
		// times are inserted as they are.
		info+="\"address\":"+JSONObject.quote(tv_address.getText().toString());
		String json = "&data=[{"+info+"}]";
		// The loading screen opens before the request and is closed by the handler when the reply
		// comes.
		Intent inten = new Intent(this,LoadingActivity.class);
		inten.putExtra("Activity", "MyInfo");
		startActivity(inten);
		try {
			HttpUtils.doPostAsyn(Url, "token="
					+ Tools.getSharedPreferences(this) +json, this);
			System.out.println(Url + json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_course_info, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cases 111 and 222 reread the static arrays whatever the resultCode. Case 333 reads the
		// returned intent only on RESULT_OK.
		switch (requestCode) {
		case 111:
			tv_address.setText(Tools.myInfo[0]);
			break;
		case 222:
			if (!TextUtils.isEmpty(Tools.time[0])) {
				tv_time.setText(Tools.time[0]+"~"+Tools.time[1]);
				// Tools.time[2] is a length in minutes. For example, 45 shows "45分钟", 90 shows
				// "1小时30分钟" and 120 shows "2小时".
				if (Integer.parseInt(Tools.time[2])<60) {
					tv_time_length.setText(Tools.time[2]+"分钟");
				}else {
					int hour=Integer.parseInt(Tools.time[2])/60;
					int num=Integer.parseInt(Tools.time[2])%60;
					if (num!=0) {
						tv_time_length.setText(hour+"小时"+num+"分钟");
					}else {
						tv_time_length.setText(hour+"小时");
					}
				}
			}
			break;
		case 333:
			if (resultCode==RESULT_OK) {
				// Looks the chosen order up in the local store that the query path filled.
				OrderInfo info = od.search_oid(data.getStringExtra("oid"));
				oid = info.getOid();
				MainActivity.imageLoader.displayImage(info.getImage(), img_photo, options, null);
				tv_name_info.setText(info.getNickname());
				tv_what_to_teach_info.setText(info.getCourse());
				tv_zongkeshi.setText(info.getTotal());
				tv_weiwancheng.setText(info.getLast());
				tv_weianpai.setText(info.getTrend_last());
			}
			break;

		default:
			break;
		}
		
	}
	/**
	 * 添加课程结束以后需要再次查询课程
	 */
	int iIndex=1;
	/**
	 * Written by the request callback and read by the handler. Each new reply replaces it.
	 */
	String result="";
	/**
	 * Set by each request method before it sends, so a later request decides how an earlier reply
	 * would be read.
	 */
	String panduanStr = "";
	SharedPreferences sp;

	@Override
	public void onRequestComplete(String str) {
		result = str;
		// Failed requests report "error"; the handler only closes the loading screen for them.
		handler.sendEmptyMessage(17);
	}
	@Override
	public void onResume() {
		super.onResume();
		  // Page analytics start here and are ended in onPause.
		  MobclickAgent.onPageStart("AddCourseInfoActivity"); //统计页面  
		  MobclickAgent.onResume(this);
	}
	  
	@Override
	public void onPause() { 
	    super.onPause(); 
	    MobclickAgent.onPageEnd("AddCourseInfoActivity"); 
	    MobclickAgent.onPause(this); 
	}
}
