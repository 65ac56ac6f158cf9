/*
 * Shows a list of text-and-image rows: each row's text comes from its item, and its image comes
 * from an ImageLoader looked up by the item's web URL. Row views are recycled through a ViewHolder
 * tag, and one loader, created in the constructor, is shared by every row.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ItemTextImage;
import com.brabeno.jallatix.util.ImageLoader;

import java.util.ArrayList;

public class TextImageAdapter extends BaseAdapter {
	private LayoutInflater li;
	private ArrayList<ItemTextImage> list;
	private ImageLoader mLoader;

	public TextImageAdapter(Context context, ArrayList<ItemTextImage> list) {
		li = LayoutInflater.from(context);
		this.list = list;
		mLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params to the row without
			// attaching it, since the list attaches the row itself.
			convertView = li.inflate(R.layout.item_list_image, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.text);
			holder.iv = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemTextImage item = list.get(position);
		holder.tv.setText(item.getText());
		holder.iv.setTag(item.getWebUrl());
		if (holder.iv.getTag().equals(item.getWebUrl())) {
			Bitmap bitmap = mLoader.loadBitmapFromUrl(item.getWebUrl(),
					new ImageLoader.OnImageLoad() {

						@Override
						public void loadImageFromWeb(Bitmap bitmap, String url) {

						}
					});
			// The bitmap that loadBitmapFromUrl returns here is set at once, replacing any image
			// left from a recycled row's earlier item.
			holder.iv.setImageBitmap(bitmap);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv;
	}

}
