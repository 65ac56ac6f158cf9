/*
 * Base for ViewPager pages that load lazily. Each visibility change updates isVisible and then
 * calls either onVisible, which runs lazyLoad, or onInvisible. Subclasses implement lazyLoad and
 * may override either hook.
 */
package com.brabeno.jallatix.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载的 Fragment 基类：ViewPager 显示该页时（setUserVisibleHint(true)）调用 lazyLoad()。
 */
public abstract class BaseFragment extends Fragment {

	/** 当前页是否对用户可见 */
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			onVisible();
		} else {
			isVisible = false;
			onInvisible();
		}
	}

	/** 页面显示时加载数据 */
	protected void onVisible() {
		lazyLoad();
	}

	/** 页面隐藏 */
	protected void onInvisible() {
	}

	/** 子类在这里加载本页数据 */
	protected abstract void lazyLoad();
}
