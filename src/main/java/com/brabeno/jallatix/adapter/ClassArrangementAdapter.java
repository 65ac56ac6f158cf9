/*
 * Adapts course-table rows whose items have a left content area and two right-side panels of width
 * mRightWidth. getView fills time, address, teacher and oid from each CourseTable and sets the two
 * status buttons from the row's state. It also wires the button clicks to noticeInfo, which posts
 * a new state to the server with this adapter as callback; onRequestComplete only prints the
 * reply. Clicks on the right panels go to whichever listener is set, with the row position.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.CourseTable;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.List;

public class ClassArrangementAdapter extends ArrayAdapter implements HttpUtils.CallBack {

	Context context;
	private int resourceId;
	private List<CourseTable> objects;
	/**
	 * Width in pixels given to both right-side panels of every row; 0 gives them zero width.
	 */
	private int mRightWidth = 0;

	private onRightItemClickListener mListener = null;

	private onRightItemClickListener1 mListener1 = null;

	/**
	 * 单击事件监听器
	 */
	public static interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * 单击事件监听器
	 */
	public static interface onRightItemClickListener1 {
		void onRightItemClick1(View v, int position);
	}

	public void setOnRightItemClickListener1(onRightItemClickListener1 listener) {
		mListener1 = listener;
	}

	/**
	 * objects is kept in its own field as well as passed to super, and getCount and getView read
	 * the field.
	 */
	public ClassArrangementAdapter(Context context, int resource,
			List<CourseTable> objects, int rightWidth) {
		super(context, resource, objects);
		this.context = context;
		this.objects = objects;
		resourceId = resource;
		mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CourseTable c = objects.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = LayoutInflater.from(getContext()).inflate(
					resourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.item_left = (RelativeLayout) convertView
					.findViewById(R.id.item_left);
			viewHolder.item_right = (RelativeLayout) convertView
					.findViewById(R.id.item_right);
			viewHolder.item_right1 = (RelativeLayout) convertView
					.findViewById(R.id.item_right_1);

			viewHolder.tv_time_info = (TextView) convertView
					.findViewById(R.id.tv_time_info);
			viewHolder.tv_address_info = (TextView) convertView
					.findViewById(R.id.tv_address_info);
			viewHolder.tv_teacher_info = (TextView) convertView
					.findViewById(R.id.tv_teacher_info);
			viewHolder.item_right_txt = (TextView) convertView
					.findViewById(R.id.item_right_txt);
			viewHolder.item_right_txt1 = (TextView) convertView
					.findViewById(R.id.item_right_1_txt);

			viewHolder.btn_wancheng = (ImageButton) convertView
					.findViewById(R.id.btn_wancheng);
			viewHolder.btn_weidao = (ImageButton) convertView
					.findViewById(R.id.btn_weidao);

			viewHolder.tv_oid = (TextView) convertView.findViewById(R.id.tv_oid);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_right.setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.item_right1.setLayoutParams(lp3);

		// Keeps the characters from index 10 to the end of each time string. A value whose first
		// ten characters are a date followed by " 14:00" shows " 14:00". A string shorter than ten
		// characters throws StringIndexOutOfBoundsException.
		viewHolder.tv_time_info.setText(c.getBegin_time().substring(10,
				c.getBegin_time().length())
				+ "~"
				+ c.getEnd_time().substring(10, c.getEnd_time().length()));
		viewHolder.tv_address_info.setText(c.getAddress());
		viewHolder.tv_teacher_info.setText(c.getNickname());
		viewHolder.tv_oid.setText(c.getOid());
		
		viewHolder.tv_oid.getText().toString();
		// Captured as final so each click listener posts the values of the row it was bound for.
		final String table_id = c.getTable_id();
		final String state = c.getState();
		// A recycled row first gets both buttons as the layout has them, shown and enabled.
		viewHolder.btn_wancheng.setImageResource(R.drawable.icon_course_wancheng);
		viewHolder.btn_wancheng.setVisibility(View.VISIBLE);
		viewHolder.btn_wancheng.setEnabled(true);
		viewHolder.btn_weidao.setImageResource(R.drawable.icon_course_weidao);
		viewHolder.btn_weidao.setVisibility(View.VISIBLE);
		viewHolder.btn_weidao.setEnabled(true);
		// "1" and "11" hide btn_weidao; "-1" and "-11" hide btn_wancheng. "1" and "-1" also
		// disable the remaining button. "0" leaves both buttons as the layout has them.
		if (state.equals("1")) {
			viewHolder.btn_wancheng
					.setImageResource(R.drawable.icon_yiwancheng_yes);
			viewHolder.btn_wancheng.setEnabled(false);
			viewHolder.btn_weidao.setVisibility(View.GONE);
		} else if (c.getState().equals("0")) {

		} else if (c.getState().equals("-1")) {
			viewHolder.btn_weidao.setImageResource(R.drawable.icon_weidao_no);
			viewHolder.btn_wancheng.setVisibility(View.GONE);
			viewHolder.btn_weidao.setEnabled(false);
		} else if (c.getState().equals("11")) {
			viewHolder.btn_wancheng.setImageResource(R.drawable.icon_querening);
			viewHolder.btn_weidao.setVisibility(View.GONE);
		} else if (c.getState().equals("-11")) {
			viewHolder.btn_weidao.setImageResource(R.drawable.icon_weidaoing);
			viewHolder.btn_wancheng.setVisibility(View.GONE);
		}
		
		viewHolder.btn_wancheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A completed row ("1") sends nothing. Otherwise the state "11" is posted and the
				// button is disabled at once, without waiting for the reply.
				if (!state.equals("1")) {
					noticeInfo(table_id,"11");
					v.setEnabled(false);
				}
			}
		});

		viewHolder.btn_weidao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts "-11" for this row's table id whatever its state. The button stays
				// disabled until the row is bound again, because getView re-enables it.
				noticeInfo(table_id,"-11");
				v.setEnabled(false);
			}
		});
		

		viewHolder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so one set after binding still receives
				// clicks.
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		viewHolder.item_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener1 != null) {
					mListener1.onRightItemClick1(v, position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout item_left, item_right, item_right1;
		private TextView tv_time_info, tv_address_info, tv_teacher_info;

		TextView item_right_txt, item_right_txt1;
		ImageButton btn_wancheng, btn_weidao;
		
		TextView tv_oid;
	}
	
	
	private void noticeInfo(String table_id,String status) {
		// Sends the token, the course table id and the target state as a form body. If starting
		// the request throws, the exception is printed and the only effect of the click is the
		// disabled button.
		String url = Tools.URL + "Teach/courseTableConfirm";
		try {
			HttpUtils.doPostAsyn(url, "token="+Tools.getSharedPreferences(context)+"&coursetable_id="+table_id+"&state="+status, this);
			System.out.println(url+"&coursetable_id="+table_id+"&state="+status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestComplete(String result) {
		// The reply is only printed and the list is not reloaded, so row states change only when
		// the data behind the adapter is replaced.
		System.out.println(result);
	}
}
