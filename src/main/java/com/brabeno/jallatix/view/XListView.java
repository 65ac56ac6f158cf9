/*
 * A ListView whose header and footer are driven from onTouchEvent. Moves at the top grow the
 * header height and moves at the bottom grow the footer's bottom padding, both scaled down by the
 * drag ratio. On release, a header taller than its content height enters refreshing and calls
 * onRefresh. A footer pulled past the load distance calls onLoadMore. The flags mPullLoadEnable,
 * mPullRefreshing and mPullLoading gate each other, and the host clears them with stopRefresh and
 * stopLoadMore.
 */
package com.brabeno.jallatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallatix.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新头部和上拉加载尾部的 ListView。头部是第0行，所以列表项的位置要减1。
 * 下拉超过头部高度松手 → onRefresh；上拉超过一定距离松手或点击尾部 → onLoadMore；
 * 加载完成后调用 stopRefresh / stopLoadMore 复原。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A finger move of 18 px changes the header height or the footer padding by 10 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;// 拉动距离的阻尼
	private IXListViewListener mListener;
	private View mHeaderView, mFooterView, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress, mFooterProgress;
	/**
	 * Both thresholds are in pixels: 60 dp and 50 dp times the density. On a density-2 screen the
	 * header must pass 120 px and the footer pull 100 px.
	 */
	private int mHeaderContentHeight, mLoadMoreDistance;
	private int mHeaderHeight = 0, mFooterPull = 0;
	private boolean mPullLoadEnable = false, mPullRefreshing = false, mPullLoading = false;
	/**
	 * -1 means there is no reference point yet, and the next touch event takes one from the raw Y.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mHeaderContentHeight = (int) (60 * density);
		mLoadMoreDistance = (int) (50 * density);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.view_xlistview_header, null);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		setHeaderHeight(0);
		addHeaderView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.view_xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setPullLoadEnable(false);
		addFooterView(mFooterView);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 是否显示上拉加载尾部 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Disabling also drops the loading flag, so the footer starts idle when it is enabled
		// again even if stopLoadMore never ran.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			mPullLoading = false;
		}
		setFooterState(false);
	}

	public boolean getPullRefreshing() {
		return mPullRefreshing;
	}

	public boolean getPullLoading() {
		return mPullLoading;
	}

	/** 刷新结束：收起头部并记下刷新时间 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		setHeaderHeight(0);
	}

	/** 加载结束：尾部回到“查看更多” */
	public void stopLoadMore() {
		mPullLoading = false;
		setFooterState(false);
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(0, height);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, mHeaderHeight));
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			// The check is strictly greater, the same comparison the release path in onTouchEvent
			// uses, so the hint and the outcome agree.
			boolean ready = mHeaderHeight > mHeaderContentHeight;
			mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
			// 箭头朝下表示继续下拉，朝上表示松开刷新
			mHeaderArrow.setRotation(ready ? 180 : 0);
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(0, pull);
		mFooterView.setPadding(0, 0, 0, mFooterPull);
		setFooterState(mFooterPull > mLoadMoreDistance);
	}

	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mPullLoading ? View.GONE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Ignored while disabled, already loading or refreshing, so a second tap or a pull after a
		// tap does not call onLoadMore again.
		if (!mPullLoadEnable || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		setFooterPull(0);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the reference when no down was seen since the last release, so the first delta is
		// zero instead of being measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header branch: only at the top, only when not refreshing, and only when the header
			// is already pulled or the move is downward. An upward move on a half-pulled header
			// shrinks it, and consuming the event keeps the list from scrolling.
			if (getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)
					&& !mPullRefreshing) {
				// 在顶部下拉：拉出头部
				setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
				setSelection(0);
				return true;
			} else if (mPullLoadEnable && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 在底部上拉：拉出尾部
				setFooterPull(mFooterPull - (int) (deltaY / OFFSET_RADIO));
				// Footer branch: getCount includes the header and footer, so a last visible
				// position of getCount()-1 means the footer row is on screen. Pulling up makes
				// deltaY negative, so subtracting it grows the padding: a move of -18 px adds 10.
				return true;
			}
			break;
		default:
			mLastY = -1;
			// 拉出过头部或尾部：这次触摸是拉动，列表按取消处理，不点开手指下的那一项
			boolean pulled = mHeaderHeight > 0 && !mPullRefreshing || mFooterPull > 0;
			// Released past the content height, the header snaps to exactly that height and stays
			// there until stopRefresh. A shorter pull collapses it, and during a refresh the
			// header is left as it is.
			if (mHeaderHeight > mHeaderContentHeight && !mPullRefreshing) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderContentHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			if (mFooterPull > mLoadMoreDistance) {
				startLoadMore();
			}
			setFooterPull(0);
			if (pulled) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		// Every event not consumed above, including a release rewritten to cancel, still reaches
		// ListView for normal scrolling and clicks.
		return super.onTouchEvent(ev);
	}
}
