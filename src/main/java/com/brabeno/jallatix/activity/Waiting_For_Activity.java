/*
 * Shows a list of waiting courses built from fixed sample rows. onCreate inflates the layout once,
 * fills a list with four references to the same five-element array and binds a WaitingForAdapter.
 * onCreateView returns that cached view, and resume and pause report page start and end to
 * analytics under TAG.
 */
package com.brabeno.jallatix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.adapter.WaitingForAdapter;

import java.util.ArrayList;
import java.util.List;

public class Waiting_For_Activity extends Fragment{
	
	private static final String TAG = "Waiting_For_Activity";

	private View v;
	private ListView lv_waiting_for;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();//调用Activity的getLayoutInflater()
		v = inflater.inflate(R.layout.activity_waiting__for, (ViewGroup)getActivity().findViewById(R.id.vPager), false);
		lv_waiting_for = (ListView)v.findViewById(R.id.lv_waiting_for);
		
		List<Object[]> list = new ArrayList<Object[]>();
		// Each row array holds five values in the order the adapter reads them; the trailing comma
		// adds no sixth element.
		Object [] array = new Object[]{"王芳","高级雅思","示例市示例路1号101","09.10","14:00",};
		list.add(array);
		list.add(array);
		list.add(array);
		list.add(array);
		WaitingForAdapter adapter = new WaitingForAdapter(getActivity(), R.layout.item_waiting_for_course, list);
		lv_waiting_for.setAdapter(adapter);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is detached from any earlier parent so it can be returned again.
		ViewGroup p = (ViewGroup) v.getParent();
		if (p != null ) {
			p.removeView(v);
		}
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
