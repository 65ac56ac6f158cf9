/*
 * Fragment for the all-orders tab, listing order rows read from the database with pull-to-refresh.
 * On first display lazyLoad waits on a background thread for MyOrderActivity to store its
 * download, then mhandler fills the list from od. A refresh resends the request and blocks until
 * onRequestComplete stores the reply, which goes to handler to be re-stored and reloaded, or to
 * ehandler for an empty list.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.OrderAllAdapter;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.dao.OrderDao;
import com.brabeno.jallatix.fragment.BaseFragment;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;
import com.brabeno.jallatix.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyOrderAllActivity 
 * @Description: 查看全部订单
 */
public class MyOrderAllActivity extends BaseFragment implements HttpUtils.CallBack {
	private static final String TAG = "MyOrderAllActivity";

	private View v;

	private ListView lv_info;// 订单列表
	// null while a refresh waits for its reply
	private volatile String result = "";

	OrderAllAdapter adapter;

	private OrderDao od = null;// 订单数据库处理
	List<OrderInfo> list = null;// 实现从数据库得到的list

	/**
	 * Set once mhandler has bound a list; lazyLoad then starts no loader while the tab is also
	 * visible.
	 */
	private boolean isPrepared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		// Inflated once per fragment instance rather than in onCreateView, so the list and refresh
		// state outlive the pager destroying and recreating this fragment's view.
		v = inflater.inflate(R.layout.activity_my_order_all,
				(ViewGroup) getActivity().findViewById(R.id.vPager), false);
		od = new OrderDao(this.getActivity());

		refreshableView = (RefreshableView) v
				.findViewById(R.id.refreshable_view);
		refreshableView
				.setOnRefreshListener(
						new RefreshableView.PullToRefreshListener() {
							@Override
							public void onRefresh() {
								// With neither network connected, the refresh shows its error
								// state and pauses half a second; otherwise it resends the request
								// and blocks the calling thread until a reply is stored.
								if (!Tools.mobNetInfo.isConnected()&&!Tools.wifiNetInfo.isConnected()) {
									refreshableView.error();
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									// If del_OInfo returns false, result stays non-null, no
									// request is sent and the wait below ends at once.
									if (od.del_OInfo()) {
										result = null;
										queryOrderAll();
									}
									// 等待请求结果：onRequestComplete 存下回复后唤醒
									synchronized (MyOrderAllActivity.this) {
										while (result == null) {
											try {
												MyOrderAllActivity.this.wait();
											} catch (InterruptedException e) {
												// An interrupt ends the wait early, and the refresh
												// finishes without a reply.
												break;
											}
										}
									}
									refreshableView.finishRefreshing();
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
						}, 0);

		lv_info = (ListView) v.findViewById(R.id.lv_info);
	}

	private void queryOrderAll() {
		String url = Tools.URL + "Teach/order?";
		try {
			HttpUtils.doPostCouresAsyn(url, "token="
					+ Tools.getSharedPreferences(getActivity()), this);
			System.out.println(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view may still sit in an earlier container, so it is taken out of that container
		// before it is returned again.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null) {
			p.removeView(v);
		}
		return v;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		if (Tools.b_course) {
			// Tools.b_course requests a fresh download; it is cleared first so only one resume
			// acts on it.
			Tools.b_course = false;
			queryOrderAll();
		}
		MobclickAgent.onPageStart("MyOrderAllActivity"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyOrderAllActivity");
	}

	Handler mhandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			od = new OrderDao(getActivity());
			// Reads the rows for Tools.key_complete and binds a new adapter, on the thread that
			// constructed this fragment.
			list = od.search_fenlei(Tools.key_complete);

			adapter = new OrderAllAdapter(getActivity(),
					R.layout.item_order_all, list);
			lv_info.setAdapter(adapter);
			isPrepared = true;
		}
	};

	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			list = new ArrayList<OrderInfo>();
			// del_OInfo is called again before parsing, and the rest runs only when it returns
			// true; a JSONException skips add_OInfo and the mhandler post, so the list keeps what
			// it showed before.
			boolean b_del = od.del_OInfo();
			JSONArray jsonArray;
			try {
				if (b_del) {
					jsonArray = new JSONArray(result);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = new JSONObject(jsonArray.get(i)
								.toString());
						OrderInfo order = new OrderInfo();
						order.setNickname(obj.getString("nickname"));
						order.setAddtime(obj.getString("addtime"));
						order.setCourse(obj.getString("course"));
						order.setPrice(obj.getString("price"));
						order.setSum(obj.getString("sum"));
						order.setTotal(obj.getString("total"));
						order.setStatus(obj.getString("status"));
						order.setLast(obj.getString("last"));
						order.setOid(obj.getString("oid"));
						order.setImage(obj.getString("image"));
						list.add(order);
					}
					od.add_OInfo(list);
					mhandler.sendEmptyMessage(0x0011);
					// Marks the other tabs for reload. MyOrderCompleteActivity checks Tools.orderTabReload[2]
					// in onCreateView.
					Tools.orderTabReload[0] = true;
					Tools.orderTabReload[1] = true;
					Tools.orderTabReload[2] = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public synchronized void onRequestComplete(String result) {
		// Synchronized so the store and notifyAll happen under the monitor the refresh waits on;
		// the text "null" empties the list, "error" only wakes the waiter, and any other reply is
		// parsed by handler.
		this.result = result;
		notifyAll();
		if (result.equals("null")) {
			ehandler.sendEmptyMessage(0x0011);
		} else if (!result.equals("error")) {
			handler.sendEmptyMessage(0x0011);
		}
	}

	Handler ehandler = new Handler() {
		public void dispatchMessage(Message msg) {
			// Binds an empty list without reading or writing the database.
			list = new ArrayList<OrderInfo>();
			adapter = new OrderAllAdapter(getActivity(),
					R.layout.item_order_all, list);
			lv_info.setAdapter(adapter);
		};
	};
	RefreshableView refreshableView;

	@Override
	protected void lazyLoad() {
		// Starts a loader unless the tab is already loaded and visible; the thread checks
		// b_jieshou over and over with no pause, and once MyOrderActivity's handler clears it,
		// posts one mhandler load and exits.
		if (!isPrepared || !isVisible) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 等待订单数据接收完成
					while (true) {
						if (!MyOrderActivity.b_jieshou) {
							mhandler.sendEmptyMessage(0x0011);
							break;
						}
					}
				}
			}).start();
		}
	}
}
