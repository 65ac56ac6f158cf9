/*
 * Lists ItemTeacherParentComment rows: each row is inflated once, its two TextViews cached in a
 * ViewHolder stored as the view tag, and every bind writes the comment text and a floor label from
 * the row position.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ItemTeacherParentComment;

import java.util.ArrayList;

/**
 * 老师介绍页的家长评论：每行显示评论内容和楼层（第一条是“1楼”）
 */
public class TeacherParentCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so the screen can change the list and call notifyDataSetChanged without
	 * building a new adapter.
	 */
	private ArrayList<ItemTeacherParentComment> mList;

	public TeacherParentCommentAdapter(Context context,
			ArrayList<ItemTeacherParentComment> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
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
		// Ids follow positions, so they shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_teacher_parent_comment, parent, false);
			holder = new ViewHolder();
			holder.tv_comment = (TextView) convertView
					.findViewById(R.id.item_teacher_parent_comment_comment_tv);
			holder.tv_floor = (TextView) convertView
					.findViewById(R.id.item_teacher_parent_comment_floor_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_comment.setText(mList.get(position).getComment());
		// Position is zero-based, hence position + 1: position 4 shows "5楼".
		holder.tv_floor.setText((position + 1) + "楼");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_comment;// 评论内容
		TextView tv_floor;// 楼层
	}
}
