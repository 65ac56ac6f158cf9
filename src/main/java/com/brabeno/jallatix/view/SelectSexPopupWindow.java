/*
 * Gender popup that passes ChoicePopupWindow its layout, the caller's click listener and the ids
 * of the two options.
 */
package com.brabeno.jallatix.view;

import android.app.Activity;
import android.view.View;

import com.jallatix.activity.R;

/**
 * 性别：男（tv_man）、女（tv_woman）、取消
 */
public class SelectSexPopupWindow extends ChoicePopupWindow {

	public SelectSexPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.view_alert_sex, itemsOnClick, R.id.tv_man, R.id.tv_woman);
	}
}
