package com.dalvevia.adapter;

import com.dalvevia.view.ProductSearchAdapterView;

import java.util.List;

/**
 * Pages a ViewPager through the product search results, one ProductSearchAdapterView per sort order.
 */
public class ProductPagerAdapter extends PagerAdapter {

	public ProductPagerAdapter(List<ProductSearchAdapterView> views) {
		super(views);
	}

	public ProductSearchAdapterView getProductSearchAdapterView(int position) {
		return (ProductSearchAdapterView) getView(position);
	}
}
