/*
 * Lists parents' comments, each with name, time and score, optionally followed by a teacher's
 * reply block. BaseAdapter's count, item and id all come straight from the list held by reference,
 * and the id is simply the position. Rows are inflated from item_parent_comment itself rather than
 * from a layout passed in.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ItemParentComment;

import java.util.ArrayList;

public class ParentCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference, so changes made to it appear once the adapter is told its
	 * data has changed.
	 */
	private ArrayList<ItemParentComment> mList;

	public ParentCommentAdapter(Context context,
			ArrayList<ItemParentComment> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Because the id equals the position, it does not follow an item when the list is
		// reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Only a null convertView causes inflation; every other call reuses the holder stored
			// as the tag.
			convertView = mInflater.inflate(R.layout.item_parent_comment, null);// 装在布局
			holder = new ViewHolder();
			// 初始化ViewHolder中的对象
			holder.iv_parent = (ImageView) convertView
					.findViewById(R.id.item_parent_comment_parent_iv);
			holder.tv_parent_name = (TextView) convertView
					.findViewById(R.id.item_parent_comment_parent_name_tv);
			holder.tv_parent_time = (TextView) convertView
					.findViewById(R.id.item_parent_comment_parent_time_tv);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.item_parent_comment_parent_score_tv);
			holder.tv_parent_comment = (TextView) convertView
					.findViewById(R.id.item_parent_comment_parent_comment_tv);
			holder.iv_center = (ImageView) convertView
					.findViewById(R.id.item_parent_comment_center_iv);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.item_parent_comment_teacher_rl);
			holder.iv_teacher = (ImageView) convertView
					.findViewById(R.id.item_parent_comment_teacher_iv);
			holder.tv_teacher_name = (TextView) convertView
					.findViewById(R.id.item_parent_comment_teacher_name_tv);
			holder.tv_teacher_time = (TextView) convertView
					.findViewById(R.id.item_parent_comment_teacher_time_tv);
			holder.tv_teacher_comment = (TextView) convertView
					.findViewById(R.id.item_parent_comment_teacher_comment_tv);
			convertView.setTag(holder);// 将ViewHolder存储在View中
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取当前项的实例
		ItemParentComment item = mList.get(position);
		// 文本设定
		holder.tv_parent_name.setText(item.getParentName());
		holder.tv_parent_time.setText(item.getParentDate());
		// The score is concatenated with "" so that setText receives text; an int argument would
		// be taken as a string resource id.
		holder.tv_score.setText(item.getScore() + "");
		holder.tv_parent_comment.setText(item.getParentComment());

		// isShow controls the divider image and the teacher block together. The teacher texts are
		// filled only when both are visible.
		if (item.isShow()) {
			holder.iv_center.setVisibility(View.VISIBLE);
			holder.rl.setVisibility(View.VISIBLE);
			holder.tv_teacher_name.setText(item.getTeacherName());
			holder.tv_teacher_time.setText(item.getTeacherDate());
			holder.tv_score.setText(item.getScore() + "");
			holder.tv_teacher_comment.setText(item.getTeacherComment());
		} else {
			holder.iv_center.setVisibility(View.GONE);
			holder.rl.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * holder避免刷新时重新加载布局
	 */
	static class ViewHolder {
		ImageView iv_parent;// 家长头像
		TextView tv_parent_name;// 家长名字
		TextView tv_parent_time;// 家长评论时间
		TextView tv_score;// 家长评分
		TextView tv_parent_comment;// 家长评论

		/**
		 * Shown and hidden together with rl, depending on whether the comment has a teacher reply.
		 */
		ImageView iv_center;
		RelativeLayout rl;

		ImageView iv_teacher;// 老师头像
		TextView tv_teacher_name;// 老师名字
		TextView tv_teacher_time;// 老师评论时间
		TextView tv_teacher_comment;// 老师评论

	}
}
