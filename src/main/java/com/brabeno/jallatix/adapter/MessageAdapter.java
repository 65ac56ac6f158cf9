/*
 * Shows one conversation per ChatInfo row, with the partner's nickname, an avatar read from local
 * storage, the time, a preview of the last message and an unread badge. The preview type is chosen
 * by comparing the message's first five characters with Tools.Text, Tools.Voice and Tools.Photo.
 * Unread counts come from the shared Tools.chatmap, keyed by partner id.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ChatInfo;
import com.brabeno.jallatix.util.Tools;

import java.util.List;

public class MessageAdapter extends ArrayAdapter {
	private int resourceId;
	/**
	 * Directory on external storage that holds the avatar files, named after the partner id.
	 */
	String filenameImgGoodFriend = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/JallaTix/haoyou_img/";

	public MessageAdapter(Context context, int textViewResourceId,
			List<ChatInfo> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ChatInfo message = (ChatInfo) getItem(position); // 获取当前项的实例
		View view;
		ViewHolder viewHolder;
		if (convertView == null) {
			view = LayoutInflater.from(getContext()).inflate(resourceId, null);// 实例化一个对象
			viewHolder = new ViewHolder();
			viewHolder.dateText = (TextView) view.findViewById(R.id.tv_date);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.img_photo);
			viewHolder.contentText = (TextView) view.findViewById(R.id.tv_info);
			viewHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.red_spot = (TextView) view.findViewById(R.id.red_spot);
			view.setTag(viewHolder); // 将ViewHolder存储在View中
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.titleText.setText(message.getNickname());
		// The partner id is stored as the title view's tag, so code holding that view can recover
		// which conversation it belongs to.
		viewHolder.titleText.setTag(message.getChat_you_id());
		// Avatars are read from external storage as <chat_you_id>.jpg. decodeFile returns null
		// when the file is absent or cannot be decoded, and then the layout's default image is set.
		Bitmap bt = BitmapFactory.decodeFile(filenameImgGoodFriend
				+ message.getChat_you_id() + ".jpg");
		if (bt != null) {
			viewHolder.imageView.setImageBitmap(bt);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.pictures_no);
		}
		viewHolder.dateText.setText(message.getTime());
		// Messages of five characters or fewer are shown unchanged. Longer ones are sorted by
		// their five-character prefix, and a text message shows everything after that prefix.
		if (message.getMessage().length() > 5) {
			if (message.getMessage().substring(0, 5).equals(Tools.Text)) {
				viewHolder.contentText.setText(message.getMessage().substring(5,
						message.getMessage().length()));
			}
			else if(message.getMessage().substring(0, 5).equals(Tools.Voice)){
				// The stored ChatInfo is overwritten with the label. On the next bind the label
				// "[语音]" has four characters, so it goes straight to the length check's else
				// branch and shows as is.
				message.setMessage("[语音]");
				viewHolder.contentText.setText(message.getMessage());
			}
			else if(message.getMessage().substring(0, 5).equals(Tools.Photo)){
				message.setMessage("[图片]");
				viewHolder.contentText.setText(message.getMessage());
			}
			else {
				viewHolder.contentText.setText(message.getMessage());
			}
		}
		else{
			viewHolder.contentText.setText(message.getMessage());
		}
		// A missing key or a zero count hides the badge. A count of 3 is shown as the text "3" and
		// the badge is made visible.
		if (Tools.chatmap.containsKey(message.getChat_you_id())) {
			if (Tools.chatmap.get(message.getChat_you_id()) == 0) {
				viewHolder.red_spot.setVisibility(View.GONE);
			} else {
				viewHolder.red_spot.setText(""
						+ Tools.chatmap.get(message.getChat_you_id()));
				viewHolder.red_spot.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.red_spot.setVisibility(View.GONE);
		}

		return view;
	}

	private class ViewHolder {
		private ImageView imageView;
		private TextView titleText;
		private TextView contentText;
		private TextView dateText;
		private TextView red_spot;
	}
}
