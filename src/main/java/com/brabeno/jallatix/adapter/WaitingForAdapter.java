/*
 * Lists waiting entries as rows, filling the name, what-to-teach, venue, date and time fields from
 * the first five slots of each Object array in the given list. A passed-in row is reused through
 * its ViewHolder tag; otherwise the resource layout is inflated and its five text views are
 * cached.
 */
package com.brabeno.jallatix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallatix.activity.R;

import java.util.List;

public class WaitingForAdapter extends ArrayAdapter{
	
	
	private List<Object[]> objects;
	private int resourceId;
		
	public WaitingForAdapter(Context context, int resource, List<Object[]> objects) {
		super(context, resource, objects);
		this.objects=objects;
		resourceId=resource;
	}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder viewHolder;
			if (convertView==null){
				// The layout id comes from the constructor's resource argument, so that layout
				// must contain all five text view ids looked up below, or the setText calls fail
				// with NullPointerException.
				view=LayoutInflater.from(getContext()).inflate(resourceId, null);
				viewHolder=new ViewHolder();
				viewHolder.tv_name_info=(TextView) view.findViewById(R.id.tv_name_info);
				viewHolder.tv_what_to_teach_info=(TextView) view.findViewById(R.id.tv_what_to_teach_info);
				viewHolder.tv_venue_info=(TextView) view.findViewById(R.id.tv_venue_info);
				viewHolder.tv_date=(TextView) view.findViewById(R.id.tv_date);
				viewHolder.tv_time=(TextView) view.findViewById(R.id.tv_time);
				view.setTag(viewHolder);
			}else{
				view=convertView;
				viewHolder=(ViewHolder)view.getTag();
			}
			
			// Elements past index 4 are ignored; an array with fewer than five elements, or one
			// with a null element, throws when it is read.
			Object[] arrayObj=objects.get(position);
			viewHolder.tv_name_info.setText(arrayObj[0].toString());
			viewHolder.tv_what_to_teach_info.setText(arrayObj[1].toString());
			viewHolder.tv_venue_info.setText(arrayObj[2].toString());
			viewHolder.tv_date.setText(arrayObj[3].toString());
			viewHolder.tv_time.setText(arrayObj[4].toString());
			
			return view;
		}

		private class ViewHolder {
			private TextView tv_name_info, tv_date, tv_what_to_teach_info, tv_venue_info, tv_time;
			
		}
		


}
