/*
 * Screen for picking friends into a group. onCreate opens LoadingActivity for a result, and when
 * any result comes back the handler builds the list from the shared Tools.mData. Tapping a row
 * toggles it: selecting copies the row's name into mData and records it in mDataMap under the row
 * position, while deselecting removes that map from mData. The GridView shows mData through a
 * SimpleAdapter, and ListAdapter.isCanRenew holds each row's selected state by position.
 */
package com.brabeno.jallatix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.manager.AppManager;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildGroupActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private ListView lv_build_group_info;
	private ImageView im_choose;
	private TextView tv_name;
	private boolean bool = true;
	private GridView gv_info;
	ListAdapter listAdapter;
	private static final String TAG = "BuildGroupActivity";

	/**
	 * Each entry links one row position to the exact map placed in mData, so a deselect can find
	 * the chip belonging to that row.
	 */
	List<Map<Integer, Map<String, Object>>> mDataMap = new ArrayList<Map<Integer, Map<String, Object>>>();
	/**
	 * Backing list of the grid's SimpleAdapter, which reads it directly, so changes need
	 * notifyDataSetChanged to show.
	 */
	List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// When Tools.mData is empty, no adapter is set and the list stays blank.
			if (Tools.mData.size() > 0) {
				listAdapter = new ListAdapter(BuildGroupActivity.this,
						Tools.mData);
				lv_build_group_info.setAdapter(listAdapter);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_group);
		AppManager.activityS.add(this);

		lv_build_group_info = (ListView) findViewById(R.id.lv_build_group_info);
		gv_info = (GridView) findViewById(R.id.gv_info);
		gv_info.setVisibility(View.GONE);
		Intent intent = new Intent(BuildGroupActivity.this, LoadingActivity.class);
		startActivityForResult(intent, 100);

		lv_build_group_info.setOnItemClickListener(this);
		lv_build_group_info.setOnItemSelectedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code, result code and message code are all ignored; any return from
		// LoadingActivity triggers the rebuild.
		handler.sendEmptyMessage(17);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.build_group, menu);
		return true;
	}

	SimpleAdapter adapterGv = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// True means the row is currently selected, so this tap deselects it.
		if (listAdapter.isCanRenew.get(position)) {
			for (int i = 0; i < mDataMap.size(); i++) {
				for (int j = 0; j < mData.size(); j++) {
					// Compared by reference, so only the map object created for this position
					// matches, not another entry with the same name. mDataMap entries are never
					// removed, so reselecting a row appends a new one; the old map is already gone
					// from mData and cannot match.
					if (mDataMap.get(i).get(position) != null
							&& mData.get(j) == mDataMap.get(i).get(position)) {
						mData.remove(j);
					}
				}
			}
			// Runs before the empty check because gv_add_info always makes the grid visible.
			gv_add_info();
			if (mData.size() == 0) {
				gv_info.setVisibility(View.GONE);
			}
			listAdapter.isCanRenew.put(position, false);

		} else {
			// The name is read from the tapped row's text view rather than from the adapter data.
			tv_name = (TextView) view.findViewById(R.id.tv_name);

			Map<Integer, Map<String, Object>> hashmap = new HashMap<Integer, Map<String, Object>>();

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("name", tv_name.getText().toString());
			hashmap.put(position, map);
			mDataMap.add(hashmap);

			mData.add(map);

			gv_add_info();

			listAdapter.isCanRenew.put(position, true);
		}
		// Redraws rows so the check icons reflect the updated isCanRenew.
		listAdapter.notifyDataSetChanged();

	}

	/**
	 * The first call creates the grid adapter over mData at 250 px high; later calls refresh it
	 * and size it by count, e.g. 5 names give 470 px and 4 or fewer give 250 px.
	 */
	public void gv_add_info() {

		if (adapterGv == null) {
			adapterGv = new SimpleAdapter(this, mData,
					R.layout.item_friend_has_choose,
					new String[] { "name" },
					new int[] { R.id.tv_name });
			gv_info.setVisibility(View.VISIBLE);
			gv_info.getLayoutParams().height = 250;
			gv_info.setAdapter(adapterGv);
		} else {
			gv_info.setVisibility(View.VISIBLE);

			adapterGv.notifyDataSetChanged();
			if (mData.size() > 4) {
				gv_info.getLayoutParams().height = 470;
			} else {
				gv_info.getLayoutParams().height = 250;
			}
		}
	}

	/**
	 * Row adapter over the list it is given (Tools.mData), with one check icon per row.
	 */
	class ListAdapter extends BaseAdapter {

		private Context mContext = null;
		/**
		 * Filled with false only for the positions present at construction.
		 */
		private HashMap<Integer, Boolean> isCanRenew = new HashMap<Integer, Boolean>();

		private LayoutInflater mInflater;
		private List<Map<String, Object>> list;

		public ListAdapter(Context context, List<Map<String, Object>> list) {
			mContext = context;

			mInflater = LayoutInflater.from(context);

			this.list = list;
			for (int i = 0; i < list.size(); i++) {
				isCanRenew.put(i, false);
			}

		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_friend_choose,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.iv_choose = (ImageView) convertView
						.findViewById(R.id.iv_choose);

				viewHolder.hash = new HashMap<String, Object>();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.hash = list.get(position);
			// Each item must hold a non-null "name", or toString fails.
			viewHolder.tv_name.setText(viewHolder.hash.get("name").toString());
			// Both branches set the icon because recycled row views keep the previous row's
			// background.
			if (isCanRenew.get(position)) {

				viewHolder.iv_choose
						.setBackgroundResource(R.drawable.icon_city_true);
			} else {

				viewHolder.iv_choose
						.setBackgroundResource(R.drawable.icon_city_false);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tv_name;
			private ImageView iv_choose;
			Map<String, Object> hash;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BuildGroupActivity");

		MobclickAgent.onResume(BuildGroupActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BuildGroupActivity");
		MobclickAgent.onPause(BuildGroupActivity.this);
	}

	/**
	 * Required by OnItemSelectedListener; selection events are ignored.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
