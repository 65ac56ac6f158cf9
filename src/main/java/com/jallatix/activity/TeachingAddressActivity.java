/*
 * Three single-choice lists cascade province, city and district from the city endpoint. Picking an
 * item clears every lower level and loads the next level with that item's uid. Replies are parsed
 * on the UI thread into parallel name and uid lists for each level. Confirm joins the chosen
 * names, allows a level that loaded empty, and returns the address in Tools.myInfo[0].
 */
package com.jallatix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.brabeno.jallatix.activity.BaseActivity;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授课地址：依次选省、市、区（Common/city，type=1 省，type=2 市，type=3 区，pid 为上一级的 uid），
 * 确定后地址放在 Tools.myInfo[0]（MyInfoActivity 请求码 11、AddCourseInfoActivity 请求码 111 读取）。
 */
public class TeachingAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Labels for the prompt and error toasts, indexed by level like lists.
	 */
	private static final String[] LEVEL = { "省份", "城市", "区县" };
	private ListView[] lists = new ListView[3];
	/**
	 * names and uids run in parallel for each level: index i in one matches index i in the other.
	 */
	private List<List<String>> names = new ArrayList<List<String>>();
	private List<List<String>> uids = new ArrayList<List<String>>();
	private List<ArrayAdapter<String>> adapters = new ArrayList<ArrayAdapter<String>>();
	private boolean[] loaded = new boolean[3];// 该级已取到（可能为空）
	/**
	 * Chosen position for each level, -1 when nothing is picked.
	 */
	private int[] chosen = { -1, -1, -1 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("授课地址");
		setView(R.layout.activity_teaching_address);
		// 调用方不论结果都读 myInfo[0]，先放入现有地址，返回键取消时保持原样
		if (TextUtils.isEmpty(Tools.myInfo[0])) {
			Tools.myInfo[0] = Tools.getSharedPreferencesDetail(this).getString("area", "");
		}
		int[] ids = { R.id.id_province, R.id.id_city, R.id.id_district };
		for (int i = 0; i < 3; i++) {
			names.add(new ArrayList<String>());
			uids.add(new ArrayList<String>());
			// The adapter wraps the same list object that fill and clear change, so those lists
			// must be cleared in place, never replaced.
			adapters.add(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names.get(i)));
			lists[i] = (ListView) findViewById(ids[i]);
			lists[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lists[i].setAdapter(adapters.get(i));
			lists[i].setOnItemClickListener(this);
		}
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		query(0, "");
	}

	private void query(final int level, final String pid) {
		// type is the level plus one, so level 1 (cities) sends type=2 with the chosen province's
		// uid as pid. Level 0 sends no pid.
		String params = "token=" + Tools.getSharedPreferences(this) + "&type=" + (level + 1)
				+ (level > 0 ? "&pid=" + pid : "");
		try {
			HttpUtils.doPostAsyn(Tools.URL + "Common/city?", params, new HttpUtils.CallBack() {
				@Override
				public void onRequestComplete(final String result) {
					// The callback runs off the UI thread, so list changes are posted back to it.
					runOnUiThread(new Runnable() {
						public void run() {
							fill(level, result);
						}
					});
				}
			});
		} catch (Exception e) {
			// A request that cannot start leaves this level empty and unloaded, and shows no
			// message.
			e.printStackTrace();
		}
	}

	private void fill(int level, String result) {
		clear(level);
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				names.get(level).add(obj.getString("name"));
				uids.get(level).add(obj.getString("uid"));
			}
			loaded[level] = true;
		} catch (JSONException e) {
			// A reply that fails partway drops the rows already added and leaves the level
			// unloaded, so confirm still asks for a choice there.
			names.get(level).clear();
			uids.get(level).clear();
			Toast.makeText(this, "获取" + LEVEL[level] + "失败", Toast.LENGTH_SHORT).show();
		}
		adapters.get(level).notifyDataSetChanged();
	}

	/** 清空某一级及以下 */
	private void clear(int from) {
		for (int i = from; i < 3; i++) {
			names.get(i).clear();
			uids.get(i).clear();
			loaded[i] = false;
			chosen[i] = -1;
			lists[i].clearChoices();
			adapters.get(i).notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Lower levels are cleared before the query, so stale cities or districts cannot be picked
		// while new ones load.
		for (int level = 0; level < 3; level++) {
			if (parent == lists[level]) {
				if (level < 2) {
					clear(level + 1);
				}
				chosen[level] = position;
				lists[level].setItemChecked(position, true);
				if (level < 2) {
					query(level + 1, uids.get(level).get(position));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() != R.id.btn_confirm) {
			return;
		}
		// Walks down the levels. A chosen level adds its name, and a level that loaded empty ends
		// the address at the level above, so a city without districts gives province plus city.
		String address = "";
		for (int level = 0; level < 3; level++) {
			if (chosen[level] >= 0) {
				address += names.get(level).get(chosen[level]);
			} else if (level == 0 || !loaded[level] || !names.get(level).isEmpty()) {
				// 还有下一级可选（或还没取到）时必须选
				Toast.makeText(this, "请选择" + LEVEL[level], Toast.LENGTH_SHORT).show();
				return;
			} else {
				break;// 这一级没有可选项，地址到上一级为止
			}
		}
		// Level names are joined with no separator.
		Tools.myInfo[0] = address;
		setResult(RESULT_OK);
		finish();
	}
}
