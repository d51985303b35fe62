package com.dalvevia.adapter;

import com.dalvevia.view.SearchAdapterView;

import java.util.List;

/**
 * Pages a ViewPager through the recipe search results, one SearchAdapterView per sort order.
 */
public class SearchPagerAdapter extends PagerAdapter {

	public SearchPagerAdapter(List<SearchAdapterView> views) {
		super(views);
	}

	public SearchAdapterView getSearchAdapterView(int position) {
		return (SearchAdapterView) getView(position);
	}
}
