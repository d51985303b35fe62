package com.dalvevia.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a ViewPager through a fixed list of views, one page per view.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {

	private List<? extends View> views;

	public PagerAdapter(List<? extends View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	/**
	 * Returns null for a position outside the pages.
	 */
	protected View getView(int position) {
		return views != null && position >= 0 && position < views.size() ? views
				.get(position) : null;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A view still held by an earlier pager is taken from it first, since a view has one parent.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
