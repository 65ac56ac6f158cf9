/*
 * Lists unconfirmed entries, each one an Object array whose first five slots fill the name,
 * what-to-teach, venue, date and time fields, with a confirm and a cancel button in every row. The
 * adapter itself is the click listener for all of those buttons: confirm opens the course order
 * screen and cancel opens the course dialog screen. Rows are recycled through a ViewHolder tag on
 * the layout given as the resource.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.CouresDialogActivity;
import com.brabeno.jallatix.activity.CourseOrderActivity;

import java.util.List;

public class UnconfirmedAdapter extends ArrayAdapter implements View.OnClickListener {
	
	/**
	 * The same list is also handed to ArrayAdapter, so both work on the same rows; getView reads
	 * from this field directly.
	 */
	private List<Object[]> objects;
	private int resourceId;
		
	Context context;
	public UnconfirmedAdapter(Context context, int resource, List<Object[]> objects) {
		super(context, resource, objects);
		this.context=context;
		this.objects=objects;
		resourceId=resource;
	}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			if (convertView==null){
				view=LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder=new ViewHolder();
				viewHolder.tv_name_info=(TextView) view.findViewById(R.id.tv_name_info);
				viewHolder.tv_what_to_teach_info=(TextView) view.findViewById(R.id.tv_what_to_teach_info);
				viewHolder.tv_venue_info=(TextView) view.findViewById(R.id.tv_venue_info);
				viewHolder.tv_date=(TextView) view.findViewById(R.id.tv_date);
				viewHolder.tv_time=(TextView) view.findViewById(R.id.tv_time);
				viewHolder.btn_confirm=(Button)view.findViewById(R.id.btn_confirm);
				viewHolder.btn_cancel=(Button)view.findViewById(R.id.btn_cancel);
				view.setTag(viewHolder);
			}else{
				view=convertView;
				viewHolder=(ViewHolder)view.getTag();
			}
			
			Object[] arrayObj=objects.get(position);
			// Each array needs at least five non-null elements: a shorter array throws
			// ArrayIndexOutOfBoundsException, and a null slot throws NullPointerException.
			viewHolder.tv_name_info.setText(arrayObj[0].toString());
			viewHolder.tv_what_to_teach_info.setText(arrayObj[1].toString());
			viewHolder.tv_venue_info.setText(arrayObj[2].toString());
			viewHolder.tv_date.setText(arrayObj[3].toString());
			viewHolder.tv_time.setText(arrayObj[4].toString());
			viewHolder.btn_confirm.setOnClickListener(this);
			viewHolder.btn_cancel.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The buttons are told apart only by their view id, so confirm starts the same screen
			// in every row and the Intent carries no data from the row.
			switch(v.getId()){
			case R.id.btn_confirm:
				context.startActivity(new Intent(context,CourseOrderActivity.class));
				break;
			case R.id.btn_cancel:
				context.startActivity(new Intent(context,CouresDialogActivity.class));
				break;
			}
		}

		private class ViewHolder {
			private TextView tv_name_info, tv_date, tv_what_to_teach_info, tv_venue_info, tv_time;
			private Button btn_cancel, btn_confirm;
		}
		


}
