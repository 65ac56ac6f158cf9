/*
 * Stand-in for com.fxsky.swipelist's SwipeAdapter (not served by any registry): rows of
 * R.layout.list_item for a SwipeListView, showing each map's "title" and "msg", with a right panel
 * (item_right) of the given width whose tap goes to the onRightItemClickListener.
 */
package com.fxsky.swipelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallatix.activity.R;

import java.util.List;
import java.util.Map;

public class SwipeAdapter extends BaseAdapter {

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private final Context mContext;
	private final List<Map<String, Object>> mData;
	private final int mRightWidth;
	private onRightItemClickListener mListener;

	public SwipeAdapter(Context context, List<Map<String, Object>> data, int rightWidth) {
		mContext = context;
		mData = data;
		mRightWidth = rightWidth;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item, parent, false);
		}
		// A recycled row starts closed.
		convertView.scrollTo(0, 0);
		View right = convertView.findViewById(R.id.item_right);
		right.setLayoutParams(new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		Map<String, Object> map = mData.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(String.valueOf(map.get("title")));
		((TextView) convertView.findViewById(R.id.tv_msg)).setText(String.valueOf(map.get("msg")));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}
}
