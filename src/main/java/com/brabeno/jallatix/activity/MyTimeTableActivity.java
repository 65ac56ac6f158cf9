package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.CourseTable;
import com.brabeno.jallatix.calendar.CalendarCard;
import com.brabeno.jallatix.calendar.CalendarViewAdapter;
import com.brabeno.jallatix.calendar.CustomDate;
import com.brabeno.jallatix.util.DateUtils;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课表：月历（有课的日子标点，数据来自 Teach/courseTable），点某天列出当天的课；可以添加课程。
 */
public class MyTimeTableActivity extends BaseActivity implements CalendarCard.OnCellClickListener {

	private ViewPager mViewPager;
	private int mCurrentIndex = 498;
	private CalendarCard[] views;
	private CalendarViewAdapter<CalendarCard> adapter;
	private TextView tv_curr_day, tv_2;
	private ListView lv_course;
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> rowAdapter;
	private int year, month;
	/** 已取到的课表，键为月份（不补零，如 "3"），与请求参数一致 */
	private Map<String, List<CourseTable>> months = new HashMap<String, List<CourseTable>>();
	/** Tools.integerList 也被课程安排页使用，离开时还原 */
	private List<Integer> savedDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的课表");
		setView(R.layout.activity_my_time_table);
		savedDays = new ArrayList<Integer>(Tools.integerList);
		Tools.integerList.clear();
		CustomDate today = new CustomDate();
		year = today.year;
		month = today.month;

		tv_curr_day = (TextView) findViewById(R.id.tv_curr_day);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		lv_course = (ListView) findViewById(R.id.listview);
		rowAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		lv_course.setAdapter(rowAdapter);
		findViewById(R.id.btnPreMonth).setOnClickListener(this);
		findViewById(R.id.btnNextMonth).setOnClickListener(this);
		findViewById(R.id.btn_add_info).setOnClickListener(this);
		findViewById(R.id.tv_dabukecheng).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.vp_calendar);
		views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(this, this);
		}
		adapter = new CalendarViewAdapter<CalendarCard>(views);
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mCurrentIndex);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 滑到的卡片显示相邻卡片的下/上一个月，并回调 changeDate 更新 year、month
				CalendarCard card = adapter.getAllItems()[position % views.length];
				if (position > mCurrentIndex) {
					card.rightSlide();
				} else if (position < mCurrentIndex) {
					card.leftSlide();
				}
				mCurrentIndex = position;
				loadMonth();
			}
		});
		loadMonth();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnPreMonth:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;
		case R.id.btnNextMonth:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;
		case R.id.btn_add_info:
		case R.id.tv_dabukecheng:
			startActivity(new Intent(this, AddCourseInfoActivity.class));
			break;
		}
	}

	/** 显示当前月：取过的直接显示，否则向服务器请求 */
	private void loadMonth() {
		final String key = month + "";
		if (months.containsKey(key)) {
			showMonth();
			return;
		}
		String param = "token=" + Tools.getSharedPreferences(this) + "&month=" + key;
		try {
			HttpUtils.doPostMonthCouresAsyn(Tools.URL + "Teach/courseTable?", param, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					final List<CourseTable> list = parse(result);
					runOnUiThread(new Runnable() {
						public void run() {
							if (list == null) {
								Toast.makeText(MyTimeTableActivity.this, "课表获取失败", Toast.LENGTH_SHORT).show();
								return;
							}
							months.put(key, list);
							if (key.equals(month + "")) {
								showMonth();
							}
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** "1059" 表示这个月没有课；不是课表数组时返回 null */
	private List<CourseTable> parse(String result) {
		List<CourseTable> list = new ArrayList<CourseTable>();
		if (result.equals("1059")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				CourseTable ct = new CourseTable();
				ct.setBegin_time(DateUtils.getDateToString(Long.parseLong(obj.getString("begin_time"))));
				ct.setEnd_time(DateUtils.getDateToString(Long.parseLong(obj.getString("end_time"))));
				ct.setCourse(obj.optString("course"));
				ct.setNickname(obj.optString("nickname"));
				ct.setAddress(obj.optString("address"));
				ct.setState(obj.optString("state"));
				ct.setOid(obj.optString("oid"));
				ct.setTable_id(obj.optString("table_id"));
				list.add(ct);
			}
		} catch (JSONException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
		return list;
	}

	/** 当前月有课的日子标到日历上；本月显示今天的课 */
	private void showMonth() {
		Tools.integerList.clear();
		for (CourseTable ct : lessons(0)) {
			int d = Integer.parseInt(ct.getBegin_time().substring(8, 10));
			if (!Tools.integerList.contains(d)) {
				Tools.integerList.add(d);
			}
		}
		for (CalendarCard card : views) {
			card.ref_cc();
		}
		CustomDate today = new CustomDate();
		if (today.year == year && today.month == month) {
			showDay(today.day, "今日课程");
		} else {
			rows.clear();
			rowAdapter.notifyDataSetChanged();
			tv_2.setText(month + "月课程");
		}
	}

	/** 当前年月里某天（day 为 0 时整月）的课 */
	private List<CourseTable> lessons(int day) {
		List<CourseTable> out = new ArrayList<CourseTable>();
		List<CourseTable> list = months.get(month + "");
		if (list == null) {
			return out;
		}
		String prefix = String.format("%04d-%02d-", year, month);
		for (CourseTable ct : list) {
			String b = ct.getBegin_time();
			if (b.startsWith(prefix) && (day == 0 || Integer.parseInt(b.substring(8, 10)) == day)) {
				out.add(ct);
			}
		}
		return out;
	}

	private void showDay(int day, String title) {
		tv_2.setText(title);
		rows.clear();
		for (CourseTable ct : lessons(day)) {
			rows.add(ct.getBegin_time().substring(11) + "-" + ct.getEnd_time().substring(11) + "  " + ct.getCourse()
					+ "  " + ct.getNickname() + "  " + ct.getAddress());
		}
		rowAdapter.notifyDataSetChanged();
	}

	@Override
	public void clickDate(CustomDate date) {
		// 只处理本月的日子
		if (date.year != year || date.month != month) {
			return;
		}
		if (Tools.integerList.contains(date.day)) {
			showDay(date.day, new CustomDate().sameDay(date) ? "今日课程" : date.day + "号课程");
		} else {
			Toast.makeText(this, "当天没有安排课表", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void changeDate(CustomDate date) {
		year = date.year;
		month = date.month;
		if (tv_curr_day != null) {
			tv_curr_day.setText(date.year + "年" + date.month + "月");
		}
	}

	/** 从添加课程等界面回来时重新取课表 */
	@Override
	protected void onRestart() {
		super.onRestart();
		months.clear();
		loadMonth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tools.integerList.clear();
		Tools.integerList.addAll(savedDays);
	}
}
