/*
 * Stand-in for com.fxsky.swipelist's SwipeListView (not served by any registry): a ListView whose
 * rows slide left on a horizontal swipe to show a right panel right_width wide (attribute from
 * R.styleable.swipelistviewstyle). The row is the adapter's root view, a horizontal LinearLayout
 * whose first child fills the list width and whose right panels sit beyond it.
 */
package com.fxsky.swipelist.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.jallatix.activity.R;

public class SwipeListView extends ListView {

	private final int mRightViewWidth;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mStartScroll;
	private boolean mSwiping;
	private View mRow, mOpenRow;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		// Without the attribute the panel is 80dp wide.
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width,
				(int) (80 * getResources().getDisplayMetrics().density + 0.5f));
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Width in pixels of one right panel. */
	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** How far a row slides when open: one panel. */
	protected int getSwipeDistance() {
		return mRightViewWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}

	/** Returns true while a horizontal swipe owns the gesture. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// Touching any other row closes the open one.
			if (mOpenRow != null && mOpenRow != mRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			mStartScroll = mRow == null ? 0 : mRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = mDownX - ev.getX();
			if (!mSwiping && mRow != null && Math.abs(dx) > mTouchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mSwiping = true;
				// Drops the list's own press and scroll state for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				int x = Math.max(0, Math.min(getSwipeDistance(), mStartScroll + (int) dx));
				mRow.scrollTo(x, 0);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Settles open past half the distance, closed otherwise.
			if (mRow.getScrollX() > getSwipeDistance() / 2) {
				mRow.scrollTo(getSwipeDistance(), 0);
				mOpenRow = mRow;
			} else {
				mRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			return true;
		}
		return mSwiping;
	}
}
