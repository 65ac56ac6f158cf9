/*
 * Shows each String[] of a list as one row of three text fields, reusing inflated rows through a
 * ViewHolder kept in the view's tag.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatix.activity.R;

import java.util.ArrayList;

public class CollectAdapter extends BaseAdapter {
	private LayoutInflater li;

	private ArrayList<String[]> list;

	public CollectAdapter(Context context, ArrayList<String[]> list) {
		li = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	/**
	 * Returns the whole String[] for the row; the item id is just the position.
	 */
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is passed; otherwise the holder stored in
		// its tag supplies the views.
		if (convertView == null) {
			view = li.inflate(R.layout.item_type, null);

			holder = new ViewHolder();
			holder.item_sal_name_tv = (TextView) view
					.findViewById(R.id.item_type_name_tv);
			holder.item_sal_course_tv = (TextView) view
					.findViewById(R.id.item_type_course_tv);
			holder.item_sal_year_tv = (TextView) view
					.findViewById(R.id.item_type_year_tv);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		ArrayList<String[]> items = this.list;

		// Each array needs at least three elements, with indexes 0, 1 and 2 going to name, course
		// and year. A shorter array throws ArrayIndexOutOfBoundsException, and a null element
		// throws NullPointerException.
		holder.item_sal_name_tv.setText(items.get(position)[0].toString());
		holder.item_sal_course_tv.setText(items.get(position)[1].toString());
		holder.item_sal_year_tv.setText(items.get(position)[2].toString());

		return view;
	}

	private class ViewHolder {
		private TextView item_sal_name_tv, item_sal_course_tv,
				item_sal_year_tv;
	}
}
