/*
 * Binds teacher items into rows that show the name, course, teach age, price, comment count,
 * student count, teaching hours and a star rating. getView reuses a passed-in row when it can and
 * reads the cached views from its ViewHolder tag; otherwise it inflates item_type once and caches
 * all nine views it looks up.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.bean.ItemType;

import java.util.ArrayList;

public class TypeAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<ItemType> mList;
	
	public TypeAdapter(Context context,ArrayList<ItemType> list){
		mInflater=LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.item_type, null);
			holder.iv=(ImageView)convertView.findViewById(R.id.item_type_iv);
			holder.tv_name=(TextView)convertView.findViewById(R.id.item_type_name_tv);
			holder.tv_course=(TextView)convertView.findViewById(R.id.item_type_course_tv);
			holder.tv_age=(TextView)convertView.findViewById(R.id.item_type_year_tv);
			holder.tv_price=(TextView)convertView.findViewById(R.id.item_type_price_tv);
			holder.tv_comment=(TextView)convertView.findViewById(R.id.item_type_comment_tv);
			holder.tv_num=(TextView)convertView.findViewById(R.id.item_type_num_tv);
			holder.tv_hour=(TextView)convertView.findViewById(R.id.item_type_hour_tv);
			holder.rb=(RatingBar)convertView.findViewById(R.id.item_type_rb);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ItemType item = mList.get(position);
		holder.tv_name.setText(item.getName());
		holder.tv_course.setText(item.getCourse());
		// Each number is joined to an empty string so that setText gets text and not an int, which
		// it would treat as a resource id.
		holder.tv_age.setText(item.getTeachAge()+"");
		holder.tv_price.setText(item.getPrice()+"");
		// The Chinese text labels the counts: the comment count reads roughly "N people have
		// commented", so 12 comments shows 共有12人评论, while the student count gets a person suffix
		// and the hours get an hours suffix.
		holder.tv_comment.setText("共有"+item.getCommentNum()+"人评论");
		holder.tv_num.setText(item.getStuNum()+"人");
		holder.tv_hour.setText(item.getTeachHour()+"小时");
		// The score goes straight to setRating, so the star count and step size of the rating bar
		// decide how it is drawn.
		holder.rb.setRating(item.getScore());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name ,tv_course;
		TextView tv_age,tv_hour;
		TextView tv_price,tv_num;
		RatingBar rb;
		TextView tv_comment;
		ImageView iv;
	}
}
