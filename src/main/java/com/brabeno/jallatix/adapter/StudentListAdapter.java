/*
 * Shows students from OrderInfo rows: an avatar through the shared image loader, nickname, course,
 * lessons not completed, total lessons, lessons not yet scheduled, and the order id. The display
 * options are built in getView whenever a row is inflated and kept in a field that every row uses.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.bean.OrderInfo;

import java.util.List;

public class StudentListAdapter extends ArrayAdapter {
	private List<OrderInfo> objects;
	private int resourceId;
	/**
	 * Null until the first row is inflated. The first getView call always gets a null convertView,
	 * so the options are set before displayImage first reads them.
	 */
	DisplayImageOptions options;

	public StudentListAdapter(Context context, int textViewResourceId,
			List<OrderInfo> objects) {
		super(context, textViewResourceId, objects);
		this.objects = objects;
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderInfo orderInfo = objects.get(position); // 获取当前项的实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			// Rebuilt with the same settings each time a row is inflated: stub, empty-URI and
			// failure images, memory and disk caching, and corners rounded with radius 60.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.pictures_no)
					.showImageForEmptyUri(R.drawable.ic_empty)
					.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(60)).build();
			view = LayoutInflater.from(getContext())
					.inflate(resourceId, null);// 实例化一个对象
			viewHolder = new ViewHolder();
			viewHolder.img_photo = (ImageView) view
					.findViewById(R.id.img_photo);
			viewHolder.tv_name_info = (TextView) view
					.findViewById(R.id.tv_name_info);
			viewHolder.tv_what_to_teach_info = (TextView) view
					.findViewById(R.id.tv_what_to_teach_info);
			viewHolder.tv_weiwancheng = (TextView) view
					.findViewById(R.id.tv_weiwancheng);
			viewHolder.tv_zongkeshi = (TextView) view
					.findViewById(R.id.tv_zongkeshi);
			viewHolder.tv_weianpai = (TextView) view
					.findViewById(R.id.tv_weianpai);
			viewHolder.tv_oid = (TextView) view.findViewById(R.id.tv_oid);

			view.setTag(viewHolder); // 将ViewHolder存储在View中
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		MainActivity.imageLoader.displayImage(orderInfo.getImage(),
				viewHolder.img_photo, options, null);
		viewHolder.tv_name_info.setText(orderInfo.getNickname());
		viewHolder.tv_what_to_teach_info.setText(orderInfo.getCourse());
		viewHolder.tv_weiwancheng.setText(orderInfo.getLast());
		viewHolder.tv_zongkeshi.setText(orderInfo.getTotal());
		viewHolder.tv_weianpai.setText(orderInfo.getTrend_last());
		// The order id is written into the row, where code holding the row's views can read it
		// back.
		viewHolder.tv_oid.setText(orderInfo.getOid());
		return view;
	}

	private class ViewHolder {
		private ImageView img_photo;
		private TextView tv_name_info;
		private TextView tv_what_to_teach_info;
		private TextView tv_weiwancheng;
		private TextView tv_zongkeshi;
		private TextView tv_weianpai;
		private TextView tv_oid;

	}
}
