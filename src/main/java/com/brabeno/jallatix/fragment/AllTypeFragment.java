/*
 * Shows four exam labels, and a tap on one starts SALActivity with that exam's name as the "type"
 * extra. onCreateView inflates the layout, finds the four TextViews and registers the fragment
 * itself as the one click listener for all of them, so onClick tells the labels apart by view id.
 * onResume and onPause report the start and end of the page to Umeng analytics under TAG, so each
 * visible span of the fragment is counted as one page view.
 */
package com.brabeno.jallatix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.umeng.analytics.MobclickAgent;
import com.brabeno.jallatix.activity.SALActivity;

public class AllTypeFragment extends Fragment implements View.OnClickListener {

	private TextView tv_tofel;
	private TextView tv_ielts;
	private TextView tv_gre;
	private TextView tv_sat;
	/**
	 * This is the page name for the analytics start and end calls, and the two must match.
	 */
	private static final String TAG = "AllTypeFragment";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so the root's layout attributes are not
		// resolved against the container.
		View view = inflater.inflate(R.layout.fragment_all_type, null);
		tv_tofel = (TextView) view.findViewById(R.id.fragment_all_type_tofel_tv);
		tv_ielts = (TextView) view.findViewById(R.id.fragment_all_type_ielts_tv);
		tv_gre = (TextView) view.findViewById(R.id.fragment_all_type_gre_tv);
		tv_sat = (TextView) view.findViewById(R.id.fragment_all_type_sat_tv);
		
		tv_tofel.setOnClickListener(this);
		tv_ielts.setOnClickListener(this);
		tv_gre.setOnClickListener(this);
		tv_sat.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Every label opens SALActivity with the exam name under "type"; receivers must match the
		// spelling exactly, e.g. "TOEFL".
		switch (v.getId()) {
		case R.id.fragment_all_type_tofel_tv:
			intent = new Intent(getActivity(), SALActivity.class);
			intent.putExtra("type", "TOEFL");
			break;
		case R.id.fragment_all_type_ielts_tv:
			intent = new Intent(getActivity(), SALActivity.class);
			intent.putExtra("type", "IELTS");
			break;
		case R.id.fragment_all_type_gre_tv:
			intent = new Intent(getActivity(), SALActivity.class);
			intent.putExtra("type", "GRE");
			break;
		case R.id.fragment_all_type_sat_tv:
			intent = new Intent(getActivity(), SALActivity.class);
			intent.putExtra("type", "SAT");
			break;
		default:
			break;
		}
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This is paired with onPageEnd in onPause under the same name, one pair for each time the
		// fragment is shown.
		MobclickAgent.onPageStart(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
