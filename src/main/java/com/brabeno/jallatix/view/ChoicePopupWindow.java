/*
 * Full-screen popup whose content is an inflated menu layout. The given item ids share the
 * caller's click listener, and btn_cancel dismisses the popup if present. A tap released above
 * pop_layout also dismisses it.
 */
package com.brabeno.jallatix.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jallatix.activity.R;

/**
 * 底部弹出的选择菜单：选项交给调用者的监听器（由它关闭窗口），btn_cancel 或点到 pop_layout 外面就关闭
 */
class ChoicePopupWindow extends PopupWindow {

	ChoicePopupWindow(Activity context, int layout, View.OnClickListener itemsOnClick, int... items) {
		final View menuView = LayoutInflater.from(context).inflate(layout, null);
		for (int id : items) {
			// Every id in items must exist in the layout; a null from findViewById would throw
			// here.
			menuView.findViewById(id).setOnClickListener(itemsOnClick);
		}
		View cancel = menuView.findViewById(R.id.btn_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup receives touches and the back key.
		setFocusable(true);
		// 半透明的背景
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View pop = menuView.findViewById(R.id.pop_layout);
				if (event.getAction() == MotionEvent.ACTION_UP && pop != null
						&& event.getY() < pop.getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}
}
