/*
 * Holds the step list it is given, without copying it. getCount, getItem and getItemId treat a
 * null list as empty and an out-of-range position as absent. getView inflates a row unless the
 * passed view carries a ViewHolder tag, fills in the number, text and picture, and tags the row so
 * a reused view skips the lookups.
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
import com.dalvevia.cook.Steps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Numbered rows of a recipe's steps with their pictures, for a LinearLayoutForListView.
 */
public class StepsAdapter extends BaseAdapter {

	private List<Steps> steps;
	private Context context;

	public StepsAdapter(Context context, List<Steps> steps) {
		this.context = context;
		this.steps = steps;
	}

	@Override
	public int getCount() {
		return steps != null ? steps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return steps != null && position >= 0 && position < steps.size() ? steps
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return steps != null && position >= 0 && position < steps.size() ? position
				: -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		// A view without a ViewHolder tag cannot be reused, so a new row is inflated; when called
		// with null, as LinearLayoutForListView.addChilds does, every call takes this branch.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_steps, null);
			viewHolder = new ViewHolder();
			viewHolder.index = (TextView) view.findViewById(R.id.index);
			viewHolder.step = (TextView) view.findViewById(R.id.step);
			viewHolder.img = (ImageView) view.findViewById(R.id.img);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Unlike getItem, there is no null or range check here, so the position must be below
		// getCount.
		Steps item = steps.get(position);
		// Steps are numbered from 1.
		viewHolder.index.setText("" + (position + 1));
		viewHolder.step.setText(item.getStep() != null ? item.getStep() : "");
		if (item.getImg() != null && item.getImg().length() > 0) {
			try {
				// Pictures are cached in memory only, not on disk as in the product cells; the
				// default drawable shows while loading, for an empty address and on failure.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_default)
						.showImageForEmptyUri(R.drawable.image_default)
						.showImageOnFail(R.drawable.image_default)
						.cacheInMemory(true).cacheOnDisk(false)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
				ImageLoader.getInstance().displayImage(item.getImg(), viewHolder.img, options);
			} catch (Exception ex) {
			}
		} else {
			// Without an address the default picture is set directly, so a reused row does not
			// keep the previous step's image.
			viewHolder.img.setImageResource(R.drawable.image_default);
		}

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public TextView index;
		public TextView step;
		public ImageView img;
	}
}
