package com.dalvevia.adapter;

import com.dalvevia.view.CookAdapterView;

import java.util.List;

/**
 * Pages a ViewPager through the recipe lists of the cook tab, one CookAdapterView per menu.
 */
public class CookPagerAdapter extends PagerAdapter {

	public CookPagerAdapter(List<CookAdapterView> views) {
		super(views);
	}

	public CookAdapterView getCookAdapterView(int position) {
		return (CookAdapterView) getView(position);
	}
}
