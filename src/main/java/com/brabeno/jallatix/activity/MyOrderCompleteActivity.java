/*
 * Fragment for the completed-orders tab, listing database rows for Tools.key_wancheng without
 * fetching anything itself. It loads through lazyLoad once MyOrderActivity's first download is
 * stored, or in onCreateView after MyOrderAllActivity has refreshed and set
 * Tools.orderTabReload[2].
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
 * @ClassName: MyOrderCompleteActivity 
 * @Description: 订单完成
 */
public class MyOrderCompleteActivity extends BaseFragment{
private static final String TAG = "MyOrderCompleteActivity";
	
	private View v;
	
	private ListView lv_info;//订单列表
	private String result = "";
	
	List<OrderInfo> list; // 实现从数据库得到的list
	
	private OrderDao od = null;//订单数据库处理
	
	private boolean isPrepared;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
        // Inflated once per fragment instance and reused by onCreateView, so the bound adapter
        // survives view recreation.
        v = inflater.inflate(R.layout.activity_my_order_complete, (ViewGroup) getActivity().findViewById(R.id.vPager), false);
		
		lv_info = (ListView)v.findViewById(R.id.lv_info);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view is taken out of any earlier parent before it is returned again.
		ViewGroup p = (ViewGroup) v.getParent();
		   if (p != null) {
			p.removeView(v);   
		   }
		
					// A pending reload from the all-orders refresh is consumed here: the load is
					// posted and the flag cleared, so later view creations do not repeat it.
					if(Tools.orderTabReload[2]){
						mhandler.sendEmptyMessage(0x0011);
						Tools.orderTabReload[2] = false;
					}
		
		return v;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("MyOrderCompleteActivity"); //统计页面
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("MyOrderCompleteActivity");
	}

	Handler mhandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			od = new OrderDao(getActivity());
			// Binds a fresh adapter with only the completed rows; isPrepared then lets lazyLoad
			// skip while the tab stays visible.
			list = od.search_fenlei(Tools.key_wancheng);

			OrderAllAdapter adapter = new OrderAllAdapter(getActivity(), R.layout.item_order_all, list);
			lv_info.setAdapter(adapter);
			isPrepared = true;
		};
	};
	
	@Override
	protected void lazyLoad() {
		// Also runs while orderTabReload[2] is set; b_jieshou is already false after the first
		// download, so the thread posts the load almost at once.
		if (!isPrepared || !isVisible || Tools.orderTabReload[2]) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 等待订单数据接收完成
					while(true){
						if(!MyOrderActivity.b_jieshou){
							mhandler.sendEmptyMessage(0x0011);
							break;
						}
					}
				}
			}).start();
		}
	}
}
