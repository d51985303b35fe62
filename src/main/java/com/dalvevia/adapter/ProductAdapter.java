package com.dalvevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Product;
import com.dalvevia.view.FillGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the hot product grid of the market tab. It binds itself to the grid on construction.
 * page counts addItems calls since the last clear.
 */
public class ProductAdapter extends BaseAdapter {

	private List<Product> items = new ArrayList<Product>();
	private boolean isInit = true;
	private int page;
	private Context context;
	private int layout;

	public ProductAdapter(Activity context, FillGridView grid) {
		this(context, grid, R.layout.item_product);
	}

	/**
	 * Binds rows of the given layout, which holds the ids of ViewHolder, to the list.
	 */
	protected ProductAdapter(Context context, AbsListView list, int layout) {
		this.items = new ArrayList<Product>();
		this.context = context;
		this.layout = layout;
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
		ViewHolder viewHolder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(layout, null);
			viewHolder = new ViewHolder(view);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.init(context, items.get(position));

		view.setTag(viewHolder);
		return view;
	}

	/**
	 * The views of a product cell or row; TaoBaoProductAdapter's rows have the same ids.
	 */
	public static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView promotionPrice;
		public TextView price;
		public TextView volume;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			title = (TextView) view.findViewById(R.id.title);
			promotionPrice = (TextView) view.findViewById(R.id.promotion_price);
			price = (TextView) view.findViewById(R.id.price);
			volume = (TextView) view.findViewById(R.id.volume);
		}

		/**
		 * The promotion price is the one to pay; the list price is shown struck through beside it
		 * only when it differs. Without a promotion price the list price takes its place.
		 */
		public void init(Context context, Product product) {
			title.setText(product.getTitle() != null ? product.getTitle() : "");

			String pay = product.getPromotionPrice();
			if (pay == null || pay.length() <= 0) {
				pay = product.getPrice();
			}
			promotionPrice.setText(pay != null ? "¥" + pay : "");
			if (product.getPrice() != null && product.getPrice().length() > 0
					&& !product.getPrice().equals(pay)) {
				price.setText("¥" + product.getPrice());
				price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				price.setVisibility(View.VISIBLE);
			} else {
				price.setVisibility(View.GONE);
			}

			volume.setText(context.getString(R.string.search_volume) + " " + product.getVolume());

			if (product.getIcon() != null && product.getIcon().length() > 0) {
				try {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.image_default)
							.showImageForEmptyUri(R.drawable.image_default)
							.showImageOnFail(R.drawable.image_default)
							.cacheInMemory(true).cacheOnDisk(true)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
					ImageLoader.getInstance().displayImage(product.getIcon(), icon, options);
				} catch (Exception ex) {
				}
			} else {
				icon.setImageResource(R.drawable.image_default);
			}
		}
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
