/*
 * Binds markets to grid cells that show each market's name and icon. ImageLoader fetches the icon
 * from its address in the background. It caches the icon in memory and on disk, and shows a
 * default image while loading, for an empty address and on failure. Each cell keeps its ViewHolder
 * in its tag for reuse.
 */
package com.dalvevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Makert;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for the market grid: each cell shows a market's icon and name.
 */
public class MakertAdapter extends BaseAdapter {

	private List<Makert> makerts;
	private Context context;

	public MakertAdapter(Context context, List<Makert> makerts) {
		this.context = context;
		this.makerts = makerts;
	}

	@Override
	public int getCount() {
		return makerts != null ? makerts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMakert(position);
	}

	public Makert getMakert(int position) {
		return makerts != null && position >= 0 && position < makerts.size() ? makerts
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return makerts != null && position >= 0 && position < makerts.size() ? position
				: -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		// A null or untagged view is inflated fresh along with its holder.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_makert, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Makert item = makerts.get(position);
		viewHolder.name.setText(item.getName() != null ? item.getName() : "");
		// Only a non-empty icon address is loaded. Otherwise the default image is set directly,
		// which also replaces a recycled cell's old icon.
		if (item.getIcon() != null && item.getIcon().length() > 0) {
			try {
				// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_small_default)
						.showImageForEmptyUri(R.drawable.image_small_default)
						.showImageOnFail(R.drawable.image_small_default)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				// The image loader binds the icon to this ImageView and puts the default image
				// there until loading ends.
				ImageLoader.getInstance().displayImage(item.getIcon(), viewHolder.icon, options);
			} catch (Exception ex) {
			}
		} else {
			viewHolder.icon.setImageResource(R.drawable.image_small_default);
		}

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public ImageView icon;
		public TextView name;
	}
}
