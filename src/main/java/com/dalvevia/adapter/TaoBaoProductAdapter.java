package com.dalvevia.adapter;

import android.content.Context;

import com.dalvevia.R;
import com.dalvevia.view.refresh.RefreshListView;

/**
 * Adapter for the rows of a product search result list. It binds itself to the list on
 * construction. page counts addItems calls since the last clear.
 */
public class TaoBaoProductAdapter extends ProductAdapter {

	public TaoBaoProductAdapter(Context context, RefreshListView list) {
		super(context, list, R.layout.item_taobao_product);
	}
}
