/*
 * Exam-type popup that passes ChoicePopupWindow its layout, the caller's click listener and the
 * four option ids, so the listener tells the options apart by view id.
 */
package com.brabeno.jallatix.view;

import android.app.Activity;
import android.view.View;

import com.jallatix.activity.R;

/**
 * 考试类型：TOFEL（tv_kouyu）、LELTS（tv_xiezuo）、A-level（tv_yuedu）、GRE（tv_tingli）、取消
 */
public class SelectSchoolPopupWindow extends ChoicePopupWindow {

	public SelectSchoolPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.view_school, itemsOnClick, R.id.tv_kouyu, R.id.tv_xiezuo,
				R.id.tv_yuedu, R.id.tv_tingli);
	}
}
