/*
 * Lists the orders that OrderDao.search_fenlei returns for Tools.key_going and serves as a picker.
 * Tapping a row hands that row's order id back to the caller as the oid extra with RESULT_OK and
 * closes the screen.
 */
package com.brabeno.jallatix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.StudentListAdapter;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.dao.OrderDao;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

import java.util.List;

public class StudentListActivity extends BaseActivity {// 学员列表
	private static final String TAG = "StudentListActivity";
	OrderDao od;
	private ListView lv_student_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("学员列表");
		setView(R.layout.activity_student_list);
		AppManager.activityS.add(this);
		initView();
		// The shared image loader gets its default setup only if no other screen has set it up;
		// this still runs before the list's rows are first drawn.
		if (!MainActivity.imageLoader.isInited()) {
			MainActivity.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
	}
	
	private void initView() {
		lv_student_list = (ListView) findViewById(R.id.lv_student_list);
		// 当listview里的item被单击的时候，传回数据到课程表并关闭此Activity
		lv_student_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The id is read back from the row's tv_oid text, so the item layout must keep
				// that view filled with the order id.
				TextView tv_oid = (TextView) v.findViewById(R.id.tv_oid);
				Intent intent = new Intent();
				intent.putExtra("oid", tv_oid.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		//从数据库查询学员列表并显示
		od = new OrderDao(this);
		// The list is loaded once, here in onCreate, and is not reloaded when the screen resumes.
		List<OrderInfo> list = od.search_fenlei(Tools.key_going);
		StudentListAdapter adapter = new StudentListAdapter(this, R.layout.item_student_list, list);
		lv_student_list.setAdapter(adapter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.student_list, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(TAG);
	    MobclickAgent.onPause(this);
	}

}
