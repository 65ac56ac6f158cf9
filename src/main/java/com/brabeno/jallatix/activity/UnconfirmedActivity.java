/*
 * Shows a pull-to-refresh list of orders fetched from the server with a status filter. onCreate
 * inflates the layout once and starts a query. onRequestComplete stores the reply in result, wakes
 * any refresh waiting on this fragment, and posts to one of two handlers created with the
 * fragment. handler parses the JSON array into OrderInfo rows, rebuilds the adapter and updates
 * the count badge tv; mhandler shows an empty list. A refresh blocks until result is non-null
 * again, so it finishes only after onRequestComplete runs or the wait is interrupted.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.OrderAllAdapter;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;
import com.brabeno.jallatix.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnconfirmedActivity extends Fragment implements HttpUtils.CallBack{

	private static final String TAG = "UnconfirmedActivity";

	private View v;
	ListView listView;
	// null while a refresh waits for its reply
	private volatile String result ="";
	RefreshableView refreshableView;
	TextView tv;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();//调用Activity的getLayoutInflater()
		// The view is inflated here rather than in onCreateView, with the pager as layout parent
		// but not attached, so the same instance is returned each time onCreateView runs.
		v = inflater.inflate(R.layout.activity_unconfirmed, (ViewGroup)getActivity().findViewById(R.id.vPager), false);
		// tv is looked up in the host activity, not in this fragment's layout, so it may be null;
		// both handlers check for that.
		tv = (TextView)getActivity().findViewById(R.id.iv_dian);
	
		// 下拉控件
		refreshableView = (RefreshableView) v.findViewById(R.id.refreshable_view);
		// 列表控件
		listView = (ListView) v.findViewById(R.id.lv_unconfirmed);
		
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {

			@Override
			public void onRefresh() {
				// When neither network held in Tools is connected, the view shows its error state
				// and no query is sent.
				if(Tools.mobNetInfo.isConnected()||Tools.wifiNetInfo.isConnected()){
					// Clearing result before the query is what makes the loop below wait;
					// onRequestComplete sets it to the reply string.
					result = null;
					queryOrderAll();
					// onRequestComplete wakes this wait once it has stored the reply
					synchronized (UnconfirmedActivity.this) {
						while (result == null) {
							try {
								UnconfirmedActivity.this.wait();
							} catch (InterruptedException e) {
								// An interrupt ends the wait without a reply, and the refresh is
								// finished anyway.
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
				}else{
					refreshableView.error();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}, 0);
		queryOrderAll();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onCreateView can run again for the same fragment, so the cached view is detached from
		// its old parent first; a view can have only one parent, and adding it to the new
		// container would otherwise throw.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null ) {
			p.removeView(v);
		}
		return v;
	}
	
	//查询订单列表
	private void queryOrderAll() {
		// The body carries the stored token and Tools.key_complete as the status filter. If
		// starting the request throws, the exception is printed and no callback arrives.
		String url = Tools.URL+"Teach/order?";
		try {
			HttpUtils.doPostCouresAsyn(url,
					"token=" + Tools.getSharedPreferences(getActivity())
							+ "&status="+Tools.key_complete, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public synchronized void onRequestComplete(String result) {
		this.result=result;
		notifyAll();
			if (result.equals("null")) {
				mhandler.sendEmptyMessage(17);
				
			} else if (!result.equals("error")) {
				handler.sendEmptyMessage(17);

			}
	}
	
	Handler mhandler = new Handler(){
		public void dispatchMessage(Message msg) {
			// Builds a new adapter over an empty list, so the badge is always hidden on this path.
			list = new ArrayList<OrderInfo>();
			adapter = new OrderAllAdapter(getActivity(),
					R.layout.item_order_all, list);
			listView.setAdapter(adapter);
			
			if (tv!=null) {
				if (list.size()>0) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(list.size()+"");
				}else {
					tv.setVisibility(View.GONE);
				}
			}
		};
	};
	
	List<OrderInfo> list;
	OrderAllAdapter adapter = null;
	Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			list = new ArrayList<OrderInfo>();

			try {
				// Each element must carry all nine string keys. A missing key throws
				// JSONException, which ends the loop but keeps the rows added so far; for example,
				// a three-element array whose second element lacks "oid" yields one row.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = new JSONObject(jsonArray.get(i).toString());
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
					list.add(order);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			adapter = new OrderAllAdapter(getActivity(),
					R.layout.item_order_all, list);
			listView.setAdapter(adapter);
			
			if (tv!=null) {
				// The badge shows the row count as text, e.g. 3 parsed orders give "3".
				if (list.size()>0) {
					tv.setVisibility(View.VISIBLE);
					tv.setText(list.size()+"");
				}else {
					tv.setVisibility(View.GONE);
				}
			}
			
			// Marks the stored response as consumed.
			result = "error";

		}
	};

}
