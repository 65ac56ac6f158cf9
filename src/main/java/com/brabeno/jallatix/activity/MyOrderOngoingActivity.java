/*
 * Shows the order list returned by OrderDao.search_fenlei(Tools.key_going) as one page of a pager,
 * reusing a single view for the fragment's whole life. onCreate inflates that view once and
 * onCreateView returns it each time. Both onCreateView and lazyLoad trigger mhandler, which
 * rereads the orders and replaces the adapter. Tools.orderTabReload[1] is the shared flag that
 * forces this page to reload.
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
import com.brabeno.jallatix.util.Tools;

import java.util.List;

/**
 * 切换
 */
public class MyOrderOngoingActivity extends BaseFragment {
	private static final String TAG = "MyOrderOngoingActivity";

	private View v;
	private ListView lv_info;

	private String result = "";
	private OrderDao od = null;

	List<OrderInfo> list;
	private boolean isPrepared;

	/**
	 * dispatchMessage itself is overridden, so every message reloads the list whatever its what
	 * value. It runs on the Looper of the thread that created the fragment.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			od = new OrderDao(getActivity());
			list = od.search_fenlei(Tools.key_going);

			OrderAllAdapter oaap = new OrderAllAdapter(getActivity(),
					R.layout.item_order_all, list);
			lv_info.setAdapter(oaap);
			isPrepared = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		v = inflater.inflate(R.layout.activity_my_order_ongoing,
				(ViewGroup) getActivity().findViewById(R.id.vPager),
				false);
		lv_info = (ListView) v.findViewById(R.id.lv_info);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same view comes back on every call, so it is detached from its previous parent
		// first; a view can have only one parent.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null)
			p.removeView(v);
		if (Tools.orderTabReload[1]) {
			mhandler.sendEmptyMessage(17);
			Tools.orderTabReload[1] = false;
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG); // 统计页面

	}

@Override
public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd(TAG);

}

	@Override
	protected void lazyLoad() {
		// Reloads if no load has finished yet, the page is hidden, or a reload is pending. The
		// flag itself is cleared only in onCreateView.
		if (!isPrepared || !isVisible || Tools.orderTabReload[1]) {

			// The wait happens off the handler's thread, and the handler then does the database
			// read and the adapter update.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 等待订单数据接收完成
					while (MyOrderActivity.b_jieshou) {

					}

					mhandler.sendEmptyMessage(17);
				}
			}).start();

		}

	}
}
