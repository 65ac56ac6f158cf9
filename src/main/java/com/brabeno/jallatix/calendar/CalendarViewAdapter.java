/*
 * Supplies a ViewPager from a fixed array of reused views. Page position maps to views[position %
 * length], so 1000 pages cycle through a few cards. When the array holds CalendarCard objects,
 * they are linked at construction, and the page the pager settles on is made current.
 */
package com.brabeno.jallatix.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 日历 ViewPager 的适配器：几张卡片按 位置 % 卡片数 轮换使用，页数足够左右各翻几百个月
 */
public class CalendarViewAdapter<V extends View> extends PagerAdapter {

	private V[] views;

	public CalendarViewAdapter(V[] views) {
		this.views = views;
		if (views instanceof CalendarCard[]) {
			CalendarCard.link((CalendarCard[]) views);
		}
	}

	@Override
	public int getCount() {
		// Fixed page count. With three cards, page 500 uses views[500 % 3], which is views[2].
		return 1000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 卡片是复用的，可能还挂在旧位置上，先取下来
		V view = views[position % views.length];
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 不移除：同一张卡片可能已经被新位置用上了，instantiateItem 负责取下
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (object instanceof CalendarCard) {
			((CalendarCard) object).makeCurrent();
		}
	}

	public V[] getAllItems() {
		return views;
	}
}
