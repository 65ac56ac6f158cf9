/*
 * A dialog-style activity that picks start and end times with TimePickerDialog and returns them in
 * the shared Tools.time array. minutes turns text into minutes since midnight and format turns
 * minutes back into text. pick opens the picker at the field's current value. confirm needs two
 * valid times with the end strictly later before it stores start, end and duration.
 */
package com.jallatix.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.brabeno.jallatix.util.Tools;

/**
 * 选择上课时间：开始、结束（HH:mm）。确定后 Tools.time[0] 开始、[1] 结束、[2] 时长（分钟），
 * AddCourseInfoActivity 请求码 222 读取。
 */
public class TimeDialogActivity extends Activity implements View.OnClickListener {

	private EditText et_start_time, et_stop_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_dialog);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		et_stop_time = (EditText) findViewById(R.id.et_stop_time);
		int[] ids = { R.id.ll_start_time, R.id.et_start_time, R.id.ll_stop_time, R.id.et_stop_time,
				R.id.btn_queding, R.id.btn_quxiao };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		// 再次打开时显示上次选的时间
		if (!TextUtils.isEmpty(Tools.time[0])) {
			et_start_time.setText(Tools.time[0]);
			et_stop_time.setText(Tools.time[1]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
		case R.id.et_start_time:
			pick(et_start_time);
			break;
		case R.id.ll_stop_time:
		case R.id.et_stop_time:
			pick(et_stop_time);
			break;
		case R.id.btn_queding:
			confirm();
			break;
		case R.id.btn_quxiao:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/** 弹出时间选择，结果写成 HH:mm */
	private void pick(final EditText et) {
		int m = minutes(et.getText().toString());
		if (m < 0) {
			// Empty or unparseable text opens the picker at 540 minutes, which is 09:00.
			m = 9 * 60;
		}
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Written back zero-padded in the form minutes parses, so 9 and 5 become 09:05.
				et.setText(format(hourOfDay * 60 + minute));
			}
		}, m / 60, m % 60, true).show();
	}

	private void confirm() {
		int start = minutes(et_start_time.getText().toString());
		int end = minutes(et_stop_time.getText().toString());
		if (start < 0 || end < 0) {
			Toast.makeText(this, "请选择开始和结束时间", Toast.LENGTH_SHORT).show();
		} else if (end <= start) {
			Toast.makeText(this, "结束时间要晚于开始时间", Toast.LENGTH_SHORT).show();
		} else {
			Tools.time[0] = format(start);
			Tools.time[1] = format(end);
			// Duration in minutes, so 09:00 to 10:30 gives 630 - 540 = 90.
			Tools.time[2] = String.valueOf(end - start);
			setResult(RESULT_OK);
			finish();
		}
	}

	/** "H:mm" 或 "HH:mm" 转成当天的分钟数，格式不对返回 -1 */
	private static int minutes(String s) {
		// Accepts one or two hour digits and exactly two minute digits. The range check below then
		// rejects values such as 24:00 or 9:75.
		if (!s.trim().matches("\\d{1,2}:\\d{2}")) {
			return -1;
		}
		String[] hm = s.trim().split(":");
		int h = Integer.parseInt(hm[0]), m = Integer.parseInt(hm[1]);
		return h < 24 && m < 60 ? h * 60 + m : -1;
	}

	private static String format(int minutes) {
		// The inverse of minutes for 0 to 1439, so 545 gives 09:05.
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}
}
