/*
 * Shows a friend list in which each row has the friend's remark name, an avatar loaded through the
 * shared image loader and a role label taken from the friend's type. Tapping an avatar reveals
 * that row's hidden detail block, records the row in detailHolder and posts a profile request
 * carrying the stored token, type and uid. The reply comes back through onRequestComplete, which
 * parses it into obj and messages handler, and handler writes sex, school and city into
 * detailHolder's views. obj and detailHolder are shared fields, so each reply fills whichever row
 * was tapped most recently.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.MainActivity;
import com.brabeno.jallatix.bean.GoodFriendInfo;
import com.brabeno.jallatix.util.HttpUtils;
import com.brabeno.jallatix.util.Tools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing HttpUtils.CallBack lets queryGoodFriendDel pass this adapter as the receiver of the
 * profile reply.
 */
public class GoodFriendAdapter extends ArrayAdapter implements HttpUtils.CallBack {
	private int resourceId;
	/**
	 * This field is reassigned on every getView call, so click listeners use a captured local copy
	 * instead.
	 */
	ViewHolder viewHolder;
	// The row whose photo was tapped last; the profile reply fills its detail block.
	ViewHolder detailHolder;
	/**
	 * Holds the last parsed profile reply; onRequestComplete writes it and handler reads it.
	 */
	JSONObject obj = null;
	Context context;
	/**
	 * The no-argument Handler is bound to the looper of the thread that built the adapter, so the
	 * view updates run there. msg.what is not inspected.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A sex code other than "1" or "2" leaves the text the view already had.
				if (obj.getString("sex").equals("1")) {
					detailHolder.gone_sex.setText("性别:男");
				} else if (obj.getString("sex").equals("2")) {
					detailHolder.gone_sex.setText("性别:女");
				}
				// An empty school or city shows the "no note" placeholder instead of a bare label.
				if (obj.getString("school").equals("")) {
					detailHolder.gone_school.setText("学校:没有备注");
				} else {
					detailHolder.gone_school.setText("学校:"
							+ obj.getString("school"));
				}
				if (obj.getString("city").equals("")) {
					detailHolder.gone_city.setText("所在城市:没有备注");
				} else {
					detailHolder.gone_city.setText("所在城市:" + obj.getString("city"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};

	public GoodFriendAdapter(Context context, int textViewResourceId,
			List<GoodFriendInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		resourceId = textViewResourceId;
		// Options built once: a stub while loading, separate images for an empty URI and for a
		// failed load, memory and disk caching, and corners rounded with radius 60.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.pictures_no)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(60)).build();
	}

	DisplayImageOptions options;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GoodFriendInfo friend = (GoodFriendInfo) getItem(position); // 获取当前项的实例
		View view;
		// Only freshly inflated rows look up their views and hide the date and red spot. Recycled
		// rows keep that hidden state because nothing here shows those views again.
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);// 实例化一个对象
			viewHolder = new ViewHolder();
			viewHolder.dateText = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.img_photo);
			viewHolder.contentText = (TextView) view.findViewById(R.id.tv_info);
			viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.red_spot = (TextView) view.findViewById(R.id.red_spot);
			viewHolder.gone_ll = (LinearLayout) view.findViewById(R.id.gone_ll);
			viewHolder.gone_sex = (TextView) view.findViewById(R.id.gone_sex);
			viewHolder.gone_school = (TextView) view
					.findViewById(R.id.gone_school);
			viewHolder.gone_city = (TextView) view.findViewById(R.id.gone_city);
			viewHolder.dateText.setVisibility(View.GONE);
			viewHolder.red_spot.setVisibility(View.GONE);
			view.setTag(viewHolder); // 将ViewHolder存储在View中
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.titleText.setText(friend.getRemarkname());
		// A recycled row hides the detail block its previous friend may have revealed.
		viewHolder.gone_ll.setVisibility(View.GONE);
		MainActivity.imageLoader.displayImage(friend.getImage(), viewHolder.imageView,
				options, null);
		// A final local copy is needed because the listener must keep this row's holder even after
		// the field moves on to a later row.
		final ViewHolder holder = viewHolder;
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is recorded before the request is sent so that the reply fills this row.
				detailHolder = holder;
				holder.gone_ll.setVisibility(View.VISIBLE);
				queryGoodFriendDel(friend.getType(), friend.getId());
			}
		});
		viewHolder.dateText.setText(friend.getUser_im());
		// Type "2" is labelled teacher, "3" student, and any other value gets the fallback label.
		if (friend.getType().equals("2")) {
			viewHolder.contentText.setText("老师");
		} else if (friend.getType().equals("3")) {
			viewHolder.contentText.setText("学生");
		} else {
			viewHolder.contentText.setText("逗逼");
		}

		return view;
	}

	private void queryGoodFriendDel(String type, String uid) {

		// Sends the token from shared preferences plus type and uid as a POST body,
		// asynchronously, with this adapter as the callback.
		String url = Tools.URL + "Common/userInfo?";
		String can = "token=" + Tools.getSharedPreferences(context) + "&type="
				+ type + "&uid=" + uid;

		try {
			HttpUtils.doPostAsynObj(url, can, this);
			System.out.println(url + "&type=" + type
					+ "&uid=" + uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestComplete(String result) {
		try {
			// If the reply does not parse, no message is sent and the detail block stays as it
			// was.
			obj = new JSONObject(result);
			handler.sendEmptyMessage(0X11);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private class ViewHolder {
		private LinearLayout gone_ll;
		private ImageView imageView;
		private TextView titleText;
		private TextView contentText;
		private TextView dateText;
		private TextView red_spot;
		private TextView gone_sex;
		private TextView gone_school;
		private TextView gone_city;
	}

}
