/*
 * Drop-down popup whose content depends on which activity creates it. For MainActivity it shows
 * three rows that open the add-friend, build-group and login screens. For SALActivity it shows
 * four choices that write an exam label into a title TextView. The constructor inflates the
 * layout, configures the window, then wires the listeners for that layout. For the type menu,
 * setTextView must be called before any choice is tapped, because onClick writes straight into
 * tv_title.
 */
package com.brabeno.jallatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatix.activity.R;
import com.brabeno.jallatix.activity.AddFriendActivity;
import com.brabeno.jallatix.activity.BuildGroupActivity;
import com.brabeno.jallatix.activity.LoginActivity;

/**
 * 弹出菜单：消息界面的添加选项或类型选择
 * 
 */
public class AddPopWindow extends PopupWindow implements View.OnClickListener {

	private Context mContext;
	private View mView;
	private TextView tv_title;

	public void setTextView(TextView textView) {
		this.tv_title = textView;
	}

	public AddPopWindow(Activity context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The simple class name of the creating activity picks the layout, and the same test below
		// picks which listeners to wire, so the two checks must stay in step.
		String type = context.getClass().getSimpleName();
		if (type.equals("MainActivity")) {
			mView = inflater.inflate(R.layout.view_popup_message, null); // 布局文件的view
		} else if (type.equals("SALActivity")) {
			mView = inflater.inflate(R.layout.view_popup_type, null);
		}

		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with the transparent background set below, let
		// a tap outside the popup or the back key dismiss it.
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);
		setAnimationStyle(R.style.AnimationPreview);

		if (type.equals("MainActivity")) {
			dealMessage(context);
		} else if (type.equals("SALActivity")) {
			dealSAL(context);
		}
	}

	/* 处理消息界面的添加 */
	private void dealMessage(final Context context) {
		RelativeLayout re_search_friends = (RelativeLayout) mView.findViewById(R.id.re_search_friends);
		RelativeLayout re_build_group = (RelativeLayout) mView.findViewById(R.id.re_build_group);
		RelativeLayout re_join_group = (RelativeLayout) mView.findViewById(R.id.re_join_group);

		re_search_friends.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each row starts its screen from the creating activity and then closes the menu.
				context.startActivity(new Intent(context, AddFriendActivity.class));
				dismiss();
			}
		});

		re_build_group.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				context.startActivity(new Intent(context, BuildGroupActivity.class));
				dismiss();
			}
		});

		re_join_group.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				context.startActivity(new Intent(context, LoginActivity.class));
				dismiss();
			}
		});
	}

	/* 处理同学录界面 */
	private void dealSAL(final Context context) {
		TextView tv_first = (TextView) mView.findViewById(R.id.view_popup_type_first_tv);
		TextView tv_second = (TextView) mView.findViewById(R.id.view_popup_type_second_tv);
		TextView tv_third = (TextView) mView.findViewById(R.id.view_popup_type_third_tv);
		TextView tv_fourth = (TextView) mView.findViewById(R.id.view_popup_type_fourth_tv);

		// All four labels share this window's onClick, which tells them apart by view id.
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		tv_third.setOnClickListener(this);
		tv_fourth.setOnClickListener(this);

	}

	/**
	 * PopupWindow的show方法里面要设置显示的位置parent(锚点),x(X轴偏移,y(Y轴偏移),
	 */
	public void showPopupWindow(View parent) {
		// Acts as a toggle: a call while the popup is showing closes it instead of reopening it.
		// When hidden, it opens directly below the anchor with no offset.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}

	@Override
	public void onClick(View arg0) {
		// An id other than the four type labels changes no text but still falls through to
		// dismiss.
		switch (arg0.getId()) {
		case R.id.view_popup_type_first_tv:
			tv_title.setText("TOEFL");
			break;
		case R.id.view_popup_type_second_tv:
			tv_title.setText("IELTS");
			break;
		case R.id.view_popup_type_third_tv:
			tv_title.setText("SAT");
			break;
		case R.id.view_popup_type_fourth_tv:
			tv_title.setText("GRE");
			break;
		}
		dismiss();
	}
}
