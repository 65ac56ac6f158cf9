/*
 * Pull-to-refresh state machine. onLayout hides the header above the list once and attaches the
 * touch listener to the second child. onTouch moves the header's top margin by half the finger
 * distance and switches between pull and release; releasing past zero margin starts a worker
 * thread that calls onRefresh and then, on the UI thread, hides the header again. finishRefreshing
 * and error only change header texts, and the stored time is keyed by UPDATED_AT plus the id.
 */
package com.brabeno.jallatix.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallatix.activity.R;

/**
 * 下拉刷新容器：竖直的 LinearLayout，顶部放 pull_to_refresh 头部（平时藏在上面），
 * 第二个子 View 是列表。列表在顶部时下拉拉出头部，超过头部高度松手就在后台线程里调用
 * PullToRefreshListener.onRefresh()（可以在里面等待结果），返回后头部收起。
 * 每个 id 的上次刷新时间保存在默认 SharedPreferences 里。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		/** 在后台线程调用 */
		void onRefresh();
	}

	/**
	 * DONE is idle with the header hidden. PULL and RELEASE occur during a drag, split by whether
	 * the header margin is above zero. REFRESHING makes onTouch ignore gestures until the worker
	 * returns.
	 */
	private static final int STATUS_PULL = 0, STATUS_RELEASE = 1, STATUS_REFRESHING = 2,
			STATUS_DONE = 3;
	private static final String UPDATED_AT = "updated_at";

	private PullToRefreshListener mListener;
	private SharedPreferences preferences;
	private View header;
	private ImageView arrow;
	private ProgressBar progressBar;
	private TextView description, updateAt;
	private LinearLayout.LayoutParams headerParams;
	/**
	 * Negative header height: the top margin that hides the header exactly.
	 */
	private int hideHeaderHeight;
	private int status = STATUS_DONE;
	/**
	 * Stays -1 until setOnRefreshListener is called, so the time key is then "updated_at-1".
	 */
	private int mId = -1;
	private boolean loadOnce;
	/**
	 * -1 means no drag start is recorded; otherwise it holds the raw Y where pulling began.
	 */
	private float yDown = -1;
	private int touchSlop;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		updateAt = (TextView) header.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addView(header, 0);
	}

	/**
	 * @param id 区分不同界面的上次刷新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Waits for a layout in which the header has a measured height and the list exists, and
		// runs only once.
		if (!loadOnce && header.getHeight() > 0 && getChildCount() > 1) {
			// 头部向上藏起，列表接管触摸
			hideHeaderHeight = -header.getHeight();
			headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			headerParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerParams);
			getChildAt(1).setOnTouchListener(this);
			loadOnce = true;
		}
	}

	/** 列表是否已滚到最顶上 */
	private boolean atTop(View list) {
		if (!(list instanceof AbsListView)) {
			return list.getScrollY() == 0;
		}
		AbsListView lv = (AbsListView) list;
		View first = lv.getChildAt(0);
		// An empty list counts as at top; otherwise the first item must be position 0 with its top
		// not above the padding.
		return first == null || (lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Before the first layout headerParams is null, and during a refresh touches go straight
		// to the list.
		if (status == STATUS_REFRESHING || headerParams == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = atTop(v) ? event.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began mid-list starts pulling from the point where the list reaches the
			// top.
			if (yDown == -1) {
				if (!atTop(v)) {
					return false;
				}
				yDown = event.getRawY();
			}
			int distance = (int) (event.getRawY() - yDown);
			// While idle, movement under the touch slop and any upward movement are ignored, so
			// ordinary taps and scrolls reach the list.
			if (status == STATUS_DONE && distance < touchSlop) {
				return false;
			}
			// Pulls at half speed. With a header height of 120, a 300 px drag gives max(-120, 150
			// - 120) = 30, so status becomes RELEASE.
			setHeaderMargin(Math.max(hideHeaderHeight, distance / 2 + hideHeaderHeight));
			status = headerParams.topMargin > 0 ? STATUS_RELEASE : STATUS_PULL;
			updateHeaderView();
			// 拉动头部时列表不再处理按下和滚动
			v.setPressed(false);
			return true;
		default:
			yDown = -1;
			// Any other action, such as UP or CANCEL, resets yDown. A release past zero starts the
			// refresh, and a shorter pull hides the header.
			if (status == STATUS_RELEASE) {
				startRefreshing();
				return true;
			} else if (status == STATUS_PULL) {
				setHeaderMargin(hideHeaderHeight);
				status = STATUS_DONE;
				return true;
			}
			break;
		}
		return false;
	}

	private void startRefreshing() {
		status = STATUS_REFRESHING;
		setHeaderMargin(0);
		updateHeaderView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRefresh();
				}
				// post runs the reset on the UI thread, because the views must not be changed from
				// the worker.
				post(new Runnable() {
					@Override
					public void run() {
						status = STATUS_DONE;
						setHeaderMargin(hideHeaderHeight);
						refreshUpdatedAtValue();
					}
				});
			}
		}).start();
	}

	/** 刷新成功：记下刷新时间，头部在 onRefresh 返回后收起 */
	public void finishRefreshing() {
		// commit writes synchronously; when called from onRefresh, this runs on the worker thread.
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		post(new Runnable() {
			@Override
			public void run() {
				description.setText(R.string.updated_just_now);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/** 刷新失败（例如没有网络），头部在 onRefresh 返回后收起 */
	public void error() {
		post(new Runnable() {
			@Override
			public void run() {
				description.setText("网络不可用，刷新失败");
				progressBar.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
			}
		});
	}

	private void setHeaderMargin(int margin) {
		if (headerParams != null) {
			headerParams.topMargin = margin;
			header.setLayoutParams(headerParams);
		}
	}

	private void updateHeaderView() {
		if (status == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			arrow.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			description.setText(status == STATUS_RELEASE ? R.string.release_to_refresh
					: R.string.pull_to_refresh);
			arrow.setVisibility(View.VISIBLE);
			arrow.setRotation(status == STATUS_RELEASE ? 180 : 0);
			progressBar.setVisibility(View.GONE);
		}
		refreshUpdatedAtValue();
	}

	/** “上次更新于…前”，按分钟、小时、天显示 */
	private void refreshUpdatedAtValue() {
		long last = preferences.getLong(UPDATED_AT + mId, -1);
		if (last == -1) {
			updateAt.setText(R.string.not_updated_yet);
			return;
		}
		// Elapsed whole minutes: 90 minutes shows 1 hour (90/60), and 3000 minutes shows 2 days
		// (3000/1440).
		long minutes = (System.currentTimeMillis() - last) / 60000;
		if (minutes < 1) {
			updateAt.setText(R.string.updated_just_now);
		} else {
			String value = minutes < 60 ? minutes + "分钟" : minutes < 1440 ? minutes / 60 + "小时"
					: minutes / 1440 + "天";
			updateAt.setText(getResources().getString(R.string.updated_at, value));
		}
	}
}
