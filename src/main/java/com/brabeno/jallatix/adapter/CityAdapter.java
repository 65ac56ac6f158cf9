/*
 * Binds a String array of city names to rows inflated from the layout given to the constructor,
 * writing each name into tv_city; which city is chosen is left to the screen.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jallatix.activity.R;

/**
 * 城市单选列表：每行一个 rb_city 单选钮和 tv_city 城市名，行点击由界面处理
 */
public class CityAdapter extends ArrayAdapter<String> {

	/**
	 * Kept so getView can inflate the same row layout and bind it by id instead of ArrayAdapter's
	 * default text binding.
	 */
	private int resource;

	public CityAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_city)).setText(getItem(position));
		// 复用的行不带上一次的选中状态
		((RadioButton) convertView.findViewById(R.id.rb_city)).setChecked(false);
		return convertView;
	}
}
