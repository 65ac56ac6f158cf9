/*
 * Photo-source popup that passes ChoicePopupWindow its layout, the caller's click listener and the
 * take-photo and pick-photo button ids.
 */
package com.brabeno.jallatix.view;

import android.app.Activity;
import android.view.View;

import com.jallatix.activity.R;

/**
 * 头像来源：拍照（btn_take_photo）、从相册选择（btn_pick_photo）、取消
 */
public class SelectPicPopupWindow extends ChoicePopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context, R.layout.view_alert_photo, itemsOnClick, R.id.btn_take_photo,
				R.id.btn_pick_photo);
	}
}
