/*
 * Stand-in for com.fxsky.swipelist's SwipeListViewTwo (not served by any registry): a SwipeListView
 * whose rows carry two right panels, each right_width wide, so a row slides twice that far.
 */
package com.fxsky.swipelist.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeListViewTwo extends SwipeListView {

	public SwipeListViewTwo(Context context) {
		super(context);
	}

	public SwipeListViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getSwipeDistance() {
		return 2 * getRightViewWidth();
	}
}
