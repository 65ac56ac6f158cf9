/*
 * Lists subject names from a String array, writing each into tv_teaching_scope and checking
 * rb_teaching_scope when Tools.listTeach already contains that name.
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
import com.brabeno.jallatix.util.Tools;

/**
 * 适教范围多选列表：科目已在 Tools.listTeach 里的行显示为选中，点击切换由界面处理
 */
public class TeachingScopeAdapter extends ArrayAdapter<String> {

	private int resource;

	public TeachingScopeAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// The check state is recomputed from Tools.listTeach on every bind, so recycled rows never
		// keep a stale tick, and entries must equal the subject text exactly to match.
		String subject = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_teaching_scope)).setText(subject);
		((RadioButton) convertView.findViewById(R.id.rb_teaching_scope)).setChecked(Tools.listTeach
				.contains(subject));
		return convertView;
	}
}
