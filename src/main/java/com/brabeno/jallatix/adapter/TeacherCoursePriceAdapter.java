/*
 * Fills a list with one row per course-and-price item, showing the course name and the price, and
 * gives each row a button that opens the sign-up screen for that course. getView inflates a row
 * only when no recycled one is passed in, keeps its views in a ViewHolder tag, and then binds the
 * item at the requested position.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.CourseSignUpActivity;
import com.brabeno.jallatix.bean.ItemTeacherCoursePrice;

import java.util.ArrayList;

public class TeacherCoursePriceAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<ItemTeacherCoursePrice> mList;
	private Context mContext;
	/**
	 * Keeps the caller's list itself rather than a copy, so the count and the rows follow any
	 * later change made to that list.
	 */
	public TeacherCoursePriceAdapter(Context context,ArrayList<ItemTeacherCoursePrice> list){
		mInflater=LayoutInflater.from(context);
		mContext=context;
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
			convertView=mInflater.inflate(R.layout.item_teacher_course_price, null);
			holder.tv_course=(TextView)convertView.findViewById(R.id.item_teacher_course_price_course_tv);
			holder.tv_price=(TextView)convertView.findViewById(R.id.item_teacher_course_price_price_tv);
			holder.btn=(Button)convertView.findViewById(R.id.item_teacher_course_price_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		ItemTeacherCoursePrice item = mList.get(position);
		// Both values are final so that the click listener below captures the ones for this
		// position, not the values a recycled row had from an earlier binding.
		final String course=item.getCourse();
		final int price=item.getPrice();
		holder.tv_course.setText(course);
		// Appending an empty string turns the int into text, because an int passed straight to
		// setText would be taken as a string resource id.
		holder.tv_price.setText(price+"");
		holder.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,CourseSignUpActivity.class);
				intent.putExtra("price", price);
				intent.putExtra("teachType", course);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	static class ViewHolder {
		TextView tv_course;
		TextView tv_price;
		Button btn;
	}

}
