package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvevia.R;
import com.dalvevia.cook.Product;
import com.dalvevia.view.refresh.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the rows of a product search result list. It binds itself to the list on
 * construction. page counts addItems calls since the last clear.
 */
public class TaoBaoProductAdapter extends BaseAdapter {

	private List<Product> items = new ArrayList<Product>();
	private boolean isInit = true;
	private int page;
	private Context context;

	public TaoBaoProductAdapter(Context context, RefreshListView list) {
		this.items = new ArrayList<Product>();
		this.context = context;
		list.setAdapter(this);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getProduct(position);
	}

	public Product getProduct(int position) {
		return items != null && position >= 0 && position < items.size() ? items
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return items != null && position >= 0 && position < items.size() ? position
				: -1;
	}

	/**
	 * Appends one page and counts it in page. A null list makes addAll throw.
	 */
	public void addItems(List<Product> items) {
		this.items.addAll(items);
		page++;
		this.notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		page = 0;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ProductAdapter.ViewHolder viewHolder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_taobao_product, null);
			viewHolder = new ProductAdapter.ViewHolder(view);
		} else {
			viewHolder = (ProductAdapter.ViewHolder) view.getTag();
		}

		viewHolder.init(context, items.get(position));

		view.setTag(viewHolder);
		return view;
	}

	public int getPage() {
		return page;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}
}
