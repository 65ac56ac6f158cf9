/*
 * Shows discover feed items, one ItemDiscover per row with name, type, time, content text and the
 * love and message counts. getView inflates a row only when none is recycled and keeps its views
 * in a ViewHolder stored in the row's tag. Count, item and id come straight from the passed list
 * and the position.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ItemDiscover;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	 private ArrayList<ItemDiscover> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public DiscoverAdapter(Context context, ArrayList<ItemDiscover> list) {
		mInflater = LayoutInflater.from(context);
		mList=list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On a fresh row each view is looked up once. Recycled rows reuse the holder from the tag,
		// and the text calls below overwrite whatever the earlier item left there.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_discover, null);
			holder.ll_quanju= (LinearLayout) convertView.findViewById(R.id.ll_quanju);
			holder.iv= (ImageView) convertView.findViewById(R.id.item_discover_people_iv);
			holder.tv_name= (TextView) convertView.findViewById(R.id.item_discover_name_tv);
			holder.tv_type= (TextView) convertView.findViewById(R.id.item_discover_type_tv);
			holder.tv_time= (TextView) convertView.findViewById(R.id.item_discover_time_tv);
			holder.tv_content= (TextView) convertView.findViewById(R.id.item_discover_content_tv);
			holder.iv_content1= (ImageView) convertView.findViewById(R.id.item_discover_content1_iv);
			holder.iv_content2= (ImageView) convertView.findViewById(R.id.item_discover_content2_iv);
			holder.iv_content3= (ImageView) convertView.findViewById(R.id.item_discover_content3_iv);
			holder.iv_content1_1= (ImageView) convertView.findViewById(R.id.item_discover_content1_iv_1);
			holder.iv_content2_1= (ImageView) convertView.findViewById(R.id.item_discover_content2_iv_1);
			holder.iv_content3_1= (ImageView) convertView.findViewById(R.id.item_discover_content3_iv_1);
			holder.iv_content1_2= (ImageView) convertView.findViewById(R.id.item_discover_content1_iv_2);
			holder.iv_content2_2= (ImageView) convertView.findViewById(R.id.item_discover_content2_iv_2);
			holder.iv_content3_2= (ImageView) convertView.findViewById(R.id.item_discover_content3_iv_2);
			holder.tv_love= (TextView) convertView.findViewById(R.id.item_discover_love_tv);
			holder.tv_msg= (TextView) convertView.findViewById(R.id.item_discover_msg_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ItemDiscover item=mList.get(position);
		// item.getUrl() must not be null, since split is called on it.
		item.getUrl().split(",");
		holder.tv_name.setText(item.getName());
		holder.tv_type.setText(item.getType());
		holder.tv_time.setText(item.getTime());
		holder.tv_content.setText(item.getContent());
		// The counts are appended to "" so setText gets a string; an int passed directly would be
		// taken as a string resource id.
		holder.tv_love.setText(item.getLoveNum()+"");
		holder.tv_msg.setText(item.getMsgNum()+"");
		
		
		return convertView;
	}

	/**
	 * Static so holders keep no reference to the adapter. Each field is one view from
	 * item_discover, found once per inflated row.
	 */
	static class ViewHolder {
		LinearLayout ll_quanju;
		ImageView iv;
		TextView tv_name,tv_type,tv_time,tv_content;
		ImageView iv_content1,iv_content2,iv_content3;
		ImageView iv_content1_1,iv_content2_1,iv_content3_1;
		ImageView iv_content1_2,iv_content2_2,iv_content3_2;
		TextView tv_love,tv_msg;
	}
}
