/*
 * A popup of year, month and day pickers that opens on the date in the activity's tv_date_info and
 * writes the picked date back to it on submit. Year and month listeners call updateDays, so the
 * day range always fits the picked month.
 */
package com.brabeno.jallatix.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallatix.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 底部弹出的年、月、日选择器。打开时显示界面上 tv_date_info 里的日期（yyyy-MM-dd，读不出就是今天），
 * 点“确定”把选中的日期按 yyyy-MM-dd 写回 tv_date_info。
 */
public class SelectBirthday extends PopupWindow implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {

	private TextView tv_date;
	private NumberPicker year, month, day;

	public SelectBirthday(Activity context) {
		View view = LayoutInflater.from(context).inflate(R.layout.birthday, null);
		// Looked up on the activity rather than the popup view, so it is null when the activity
		// has no such view. Every later use checks for that.
		tv_date = (TextView) context.findViewById(R.id.tv_date_info);
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		int thisYear = c.get(Calendar.YEAR);
		if (tv_date != null) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(tv_date.getText().toString()));
			} catch (ParseException e) {
				// 不是日期，用今天
			}
		}
		// The range runs from 100 years before the earlier of the parsed year and this year to 10
		// years after the later one, so the first value always fits. A year 30 back gives 130 back
		// to 10 ahead.
		year.setMinValue(Math.min(thisYear, c.get(Calendar.YEAR)) - 100);
		year.setMaxValue(Math.max(thisYear, c.get(Calendar.YEAR)) + 10);
		year.setValue(c.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(c.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		// This has to come before setValue, because NumberPicker clamps to its range and a 31
		// could be cut short by a stale maximum.
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		year.setOnValueChangedListener(this);
		month.setOnValueChangedListener(this);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
	}

	/** 日的范围跟着年月变，例如 2024年2月 是 1-29 */
	private void updateDays() {
		// clear() leaves only the first day of the picked month. The picker's months start at 1
		// and Calendar's at 0, so 4 (April) sets 3 and gives a maximum of 30.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		updateDays();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit && tv_date != null) {
			// The date is zero-padded to the same pattern the constructor parses, so reopening
			// shows this date. Month 3 and day 7 become 03 and 07.
			tv_date.setText(String.format("%04d-%02d-%02d", year.getValue(), month.getValue(),
					day.getValue()));
		}
		dismiss();
	}
}
