/*
 * Shows a pageable list of saved collects in a ListView. Each row shows a name, a circular icon
 * and, in edit mode, a selection checkbox. A tap opens CookActivity with the collect's id, and a
 * long press goes to an optional listener. getView reuses tagged row holders and rebinds them
 * through init, and checkbox changes go to selectChangedItem, which keeps each collect's selected
 * flag and selectedCollects matched. setEdit and setAllSelected change flags in bulk before a
 * single refresh, and deleteItems deletes the selected collects from the database by id and type
 * and then from the rows.
 */
package com.dalvevia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.CookActivity;
import com.dalvevia.R;
import com.dalvevia.cook.Collect;
import com.dalvevia.cook.database.CollectDBManager;
import com.dalvevia.event.OnItemLongClickListener;
import com.dalvevia.image.ImageHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CollectAdapter extends BaseAdapter {
	/**
	 * Only deleteItems uses this instance.
	 */
	private CollectDBManager collectDBManager = new CollectDBManager();
	/**
	 * Incremented by each addItems, reset by clear and overwritten by setPage.
	 */
	private int page;
	
	private Activity context;
	private List<Collect> items = new ArrayList<Collect>();
	/**
	 * Mirrors the collects whose selected flag is true, kept by selectChangedItem and emptied by
	 * deleteItems.
	 */
	private List<Collect> selectedCollects = new ArrayList<Collect>();
	
	private boolean isEdit = false;
	/**
	 * Set by setAllSelected and reset by setEdit; here it is only read back through isSelectAll.
	 */
	private boolean isSelectAll = false;
	private boolean isInit = true;
	
	/**
	 * Optional; when set, it receives the collect of a long-pressed row.
	 */
	private OnItemLongClickListener onItemLongClickListener;
	
	/**
	 * Holds a row's views and its last bound collect, stored as the row tag for reuse.
	 */
	public class ViewHolder {
		private Collect collect;
		
		public LinearLayout cookDetail;
		public TextView cook;
		private ImageView icon;
		public CheckBox collectSelect;
		
		/**
		 * Runs on every bind, so each listener is replaced and refers to the collect now shown in
		 * the row.
		 */
		public void init(Collect _collect) {
			this.collect = _collect;
			if (collect != null) {
				cook.setText(collect.getName());
			}
			
			cookDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CollectAdapter.this.context, CookActivity.class);
					// The collect id is a string, parsed to an int for the "id" extra.
					intent.putExtra("id", Integer.parseInt(ViewHolder.this.collect.getId()));
					CollectAdapter.this.context.startActivity(intent);
				}
			});
			
			cookDetail.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (null != onItemLongClickListener) {
						onItemLongClickListener.onItemLongClick(collect);
					}
					
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});

			// With no icon URL the default drawable is set at once. Otherwise the loader falls
			// back to it while loading or on failure, then replaces it with a circle-cropped
			// bitmap.
			if (null != collect.getIcon() && collect.getIcon().length() > 0) {
				try {
					// The images are cached in memory and on disk, and RGB_565 uses two bytes per
					// pixel with no alpha.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_small_default)
						.showImageForEmptyUri(R.drawable.image_small_default)
						.showImageOnFail(R.drawable.image_small_default)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
					
					ImageLoader.getInstance().displayImage(collect.getIcon(), this.icon, options
						, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (null != loadedImage) {
								icon.setImageBitmap(ImageHandler.makeCircle(loadedImage));
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {}
					});
				} catch (Exception ex) {}
			} else {
				icon.setImageResource(R.drawable.image_small_default);
			}
			
			// Detach the previous item's listener before updating the recycled checkbox
			collectSelect.setOnCheckedChangeListener(null);
			if (CollectAdapter.this.isEdit()) {
				collectSelect.setVisibility(View.VISIBLE);
				// The checked state is restored from the collect's flag, so selection survives row
				// recycling.
				collectSelect.setChecked(collect.isSelected());
			} else {
				collectSelect.setVisibility(View.GONE);
			}
			
			collectSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// No refresh is needed here, because the checkbox already shows the new state.
					CollectAdapter.this.selectChangedItem(ViewHolder.this.collect, isChecked, false);
				}
			});
		}
	}	
	
	/**
	 * The adapter attaches itself to the given ListView.
	 */
	public CollectAdapter(Activity context, ListView listView) {
		this.items = new ArrayList<Collect>();
		this.context = context;
		
		listView.setAdapter(this);
	}

	@Override
	public int getCount() {
		if (null != items) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null; getCollect below returns the same value with a typed
		// result.
		if (null != items && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public Collect getCollect(int position) {
		if (null != items && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		// The row position serves as the id, and -1 marks an out-of-range position.
		if (null != items && position >= 0 && position < items.size()) {
			return position;
		} else {
			return -1;
		}
	}
	
	/**
	 * Appends one page and advances the page count together.
	 */
	public void addItems(List<Collect> _items) {
		items.addAll(_items);
		page++;
		
		notifyDataSetChanged();
	}
	
	public void clear() {
		items.clear();
		page = 0;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag, then adds the collect only if it is missing or removes it only if it is
	 * present, so the list never holds duplicates. Membership goes by Collect.equals.
	 */
	public void selectChangedItem(Collect collect, boolean isSelected, boolean isRefresh) {
		collect.setSelected(isSelected);
		
		boolean isContains = selectedCollects.contains(collect);
		if (collect.isSelected() && (false == isContains)) {
			this.selectedCollects.add(collect);
		} else if (false == collect.isSelected() && isContains) {
			selectedCollects.remove(collect);
		}
		
		if (isRefresh) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The flag is stored either way, but items are changed and refreshed only in edit mode.
	 */
	public void setAllSelected(boolean isSelected) {
		isSelectAll = isSelected;
		
		if (null != items && isEdit) {
			for (int i = 0; i < items.size(); i++) {
				selectChangedItem(items.get(i), isSelected, false);
			}
			
			this.notifyDataSetChanged();
		}
	}
	
	public boolean hasSelected() {
		return selectedCollects.size() > 0 ? true : false; 
	}
	
	/**
	 * Always empties the selection list. A collect leaves items only if it is still flagged and
	 * deleteCollect by id and type returns true. The rows leave items on the main thread, with
	 * their notification.
	 */
	public void deleteItems() {
		// Gathers only the collects whose database delete succeeded.
		final List<Collect> deleted = new ArrayList<Collect>();
		while (selectedCollects.size() > 0) {
			if (selectedCollects.get(0).isSelected()) {
				if (collectDBManager.deleteCollect(context, selectedCollects.get(0).getId(), selectedCollects.get(0).getType())) {
					deleted.add(selectedCollects.get(0));
				}
			}
			
			// The head entry is removed on every pass, so failures do not stall the loop.
			selectedCollects.remove(0);
		}
		// Runs in DeleteTask's background thread: the shown rows change on the main thread, with
		// their notification, before DeleteTask.onPostExecute reads the count.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				items.removeAll(deleted);
				notifyDataSetChanged();
			}
		});
	}
	
	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Any change of mode clears all selections and select-all, and one refresh shows or hides the
	 * checkboxes.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		
		isSelectAll = false;
		for (int i = 0; i < items.size(); i++) {
			selectChangedItem(items.get(i), false, false);
		}
		
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A tagged row is reused; otherwise item_collect is inflated and its views are looked up
		// once.
		if (null != convertView && null != convertView.getTag()) {
			holder = (CollectAdapter.ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collect, null);

			holder = new ViewHolder();

            holder.cookDetail = (LinearLayout) convertView.findViewById(R.id.cook_detail);
            holder.cook = (TextView) convertView.findViewById(R.id.cook);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.collectSelect = (CheckBox) convertView.findViewById(R.id.collect_select);
		}
		
		// Rebinding replaces all row state and listeners from the collect at this position.
		holder.init(items.get(position));
		
		convertView.setTag(holder);
		
		return convertView;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	public OnItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}
}
