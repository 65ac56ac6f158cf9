/*
 * Shows order rows with avatar, name, course, lesson count, date, total, unit price and lessons
 * remaining. Orders whose status is "0" get confirm and cancel buttons. Confirm stores the row's
 * order in the orderInfo field and posts status 1; onRequestComplete then opens
 * CourseOrderActivity with that order unless the reply is "error". Cancel starts
 * CouresDialogActivity for a result with request code 789 and passes the order id. Statuses "1",
 * "-1" and "10" hide both buttons.
 */
package com.brabeno.jallatix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.CouresDialogActivity;
import com.brabeno.jallatix.activity.CourseOrderActivity;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.activity.MyOrderActivity;
import com.brabeno.jallatix.bean.OrderInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.List;

public class OrderAllAdapter extends ArrayAdapter implements HttpUtils.CallBack {
	/**
	 * This is the same list handed to the superclass; rows and clicks read it directly by
	 * position.
	 */
	private List<OrderInfo> objects;
	private int resourceId;
	/**
	 * The order picked by the most recent button tap. onRequestComplete reads it, and the local of
	 * the same name in getView shadows it.
	 */
	OrderInfo orderInfo;
	Context context;

	public OrderAllAdapter(Context context, int textViewResourceId,
			List<OrderInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderInfo orderInfo = objects.get(position); // 获取当前项的实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);// 实例化一个对象
			viewHolder = new ViewHolder();
			viewHolder.img_photo = (ImageView) view.findViewById(R.id.img_photo);
			viewHolder.tv_name_info = (TextView) view
					.findViewById(R.id.tv_name_info);
			viewHolder.tv_what_to_teach_info = (TextView) view
					.findViewById(R.id.tv_what_to_teach_info);
			viewHolder.tv_course_sum_info = (TextView) view
					.findViewById(R.id.tv_course_sum_info);
			viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.tv_total_info = (TextView) view
					.findViewById(R.id.tv_total_info);
			viewHolder.tv_dan_price = (TextView) view
					.findViewById(R.id.tv_dan_price);
			viewHolder.tv_shengyu = (TextView) view
					.findViewById(R.id.tv_shengyu);

			viewHolder.btn_confirm = (Button) view
					.findViewById(R.id.btn_confirm);
			viewHolder.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
			view.setTag(viewHolder); // 将ViewHolder存储在View中
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		MainActivity.imageLoader.displayImage(orderInfo.getImage(), viewHolder.img_photo,
				MyOrderActivity.options, null);
		viewHolder.tv_name_info.setText(orderInfo.getNickname());
		viewHolder.tv_what_to_teach_info.setText(orderInfo.getCourse());
		viewHolder.tv_course_sum_info.setText(orderInfo.getTotal());
		viewHolder.tv_date.setText(orderInfo.getAddtime());
		// Only the part before the first '.' is shown, so "120.00" becomes "120元"; the value is
		// expected to contain a decimal point.
		viewHolder.tv_total_info.setText(orderInfo.getSum().substring(0,
				orderInfo.getSum().indexOf("."))
				+ "元");
		viewHolder.tv_dan_price.setText(orderInfo.getPrice().substring(0,
				orderInfo.getPrice().indexOf("."))
				+ "元");
		viewHolder.tv_shengyu.setText("余下：" + orderInfo.getLast());
		// Rows whose status matches none of the four checked values keep whatever button
		// visibility the recycled view already had.
		if (orderInfo.getStatus().equals("0")) {// 未确认
			viewHolder.btn_confirm.setVisibility(View.VISIBLE);
			viewHolder.btn_cancel.setVisibility(View.VISIBLE);
			viewHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The order is fetched again from the list at tap time, using the captured
					// position.
					OrderAllAdapter.this.orderInfo = objects.get(position);
					confirmOrder(OrderAllAdapter.this.orderInfo.getOid(), "1",
							OrderAllAdapter.this.orderInfo.getSum());
				}
			});
			viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderAllAdapter.this.orderInfo = objects.get(position);
					Intent intent = new Intent(context,
							CouresDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("oid",
							OrderAllAdapter.this.orderInfo.getOid());
					intent.putExtras(bundle);
					((Activity) context).startActivityForResult(intent, 789);
				}
			});

		} else if (orderInfo.getStatus().equals("1")) {// 已经确认
			viewHolder.btn_confirm.setVisibility(View.GONE);
			viewHolder.btn_cancel.setVisibility(View.GONE);
		} else if (orderInfo.getStatus().equals("-1")) {
			viewHolder.btn_confirm.setVisibility(View.GONE);
			viewHolder.btn_cancel.setVisibility(View.GONE);
		} else if (orderInfo.getStatus().equals("10")) {
			viewHolder.btn_confirm.setVisibility(View.GONE);
			viewHolder.btn_cancel.setVisibility(View.GONE);
		}

		return view;
	}

	private void confirmOrder(String oid, String status, String sum) {
		String url = Tools.URL + "Teach/confirmOrcancelOrder?";
		// can begins with '&' because the token is placed in front of it when the body is sent.
		String can = "&oid=" + oid + "&status=" + status + "&sum=" + sum;

		try {

			HttpUtils.doPostCouresAsyn(url, "token="
					+ Tools.getSharedPreferences(context) + can, this);
			System.out.println(url + can);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestComplete(String result) {
		// Any reply other than the exact string "error" counts as success. The order passed on is
		// the field set by the latest confirm tap.
		if (!result.equals("error")) {
			Intent intent = new Intent(context, CourseOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("OrderInfo", orderInfo);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	private class ViewHolder {
		private ImageView img_photo;
		private TextView tv_name_info;
		private TextView tv_what_to_teach_info;
		private TextView tv_course_sum_info;
		private TextView tv_date;
		private TextView tv_total_info;
		private TextView tv_dan_price;
		private TextView tv_shengyu;
		private Button btn_confirm,btn_cancel;

	}
}
