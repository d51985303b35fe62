/*
 * Shows a pageable list of saved baskets in a ListView. Each row has the cook's name, a circular
 * icon, a foldable list of ingredients and, in edit mode, a selection checkbox. The constructor
 * attaches the adapter to the given ListView, and addItems and clear move the item list and the
 * page count together. getView reuses a row's tagged ViewHolder and rebinds it through init. The
 * row checkbox feeds selectChangedItem, which keeps each basket's selected flag and
 * selectedBaskets matched. setEdit and setAllSelected change flags across all items before one
 * refresh, and deleteItems removes the selected baskets from the database and then from the rows.
 */
package com.dalvevia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.CookActivity;
import com.dalvevia.ProductSearchActivity;
import com.dalvevia.R;
import com.dalvevia.cook.Basket;
import com.dalvevia.cook.Ingredients;
import com.dalvevia.cook.database.BasketDBManager;
import com.dalvevia.event.OnItemLongClickListener;
import com.dalvevia.image.ImageHandler;
import com.dalvevia.view.LinearLayoutForListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class BasketAdapter extends BaseAdapter {
	/**
	 * Only deleteItems uses this instance, to remove baskets from the database.
	 */
	private BasketDBManager basketDBManager = new BasketDBManager();
	/**
	 * Counts addItems calls since the last clear or setPage; for example, clear followed by two
	 * addItems gives 2.
	 */
	private int page;
	
	private Activity context;
	private List<Basket> items = new ArrayList<Basket>();
	/**
	 * Holds the baskets whose selected flag is true, maintained only through selectChangedItem and
	 * emptied by deleteItems.
	 */
	private List<Basket> selectedBaskets = new ArrayList<Basket>();
	
	/**
	 * Read during binding: it decides whether each row's checkbox is visible.
	 */
	private boolean isEdit = false;
	/**
	 * Set by setAllSelected even outside edit mode and reset by setEdit; within this class it is
	 * only returned by isSelectAll.
	 */
	private boolean isSelectAll = false;
	/**
	 * Only stored and returned here; nothing in this class acts on it.
	 */
	private boolean isInit = true;
	
	/**
	 * Optional; a long press on a row passes that row's basket to it when it is set.
	 */
	private OnItemLongClickListener onItemLongClickListener;
	
	/**
	 * Keeps one inflated row's views and the basket last bound to it. It is stored as the row's
	 * tag, so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		private Basket basket;
		
		public LinearLayout cookDetail;
		public TextView cook;
		private ImageView icon;
		public CheckBox basketSelect;
		public LinearLayoutForListView ingredients;
		/**
		 * Null when the basket yields no valid pairs, and the ingredient click handler checks for
		 * that.
		 */
		private IngredientsAdapter ingredientsAdapter;
		
		private Button basketArrow;
		
		/**
		 * Runs on every bind, recycled rows included. Every listener is set again so it refers to
		 * the basket now shown, not the row's previous one, and the ingredients show unfolded as
		 * in a fresh row.
		 */
		public void init(Basket _basket) {
			this.basket = _basket;
			if (basket != null) {
				cook.setText(basket.getCookName());
				
				// Ingredients are stored as "name,count" pairs separated by ";"
				List<Ingredients> _ingredients = new ArrayList<Ingredients>();
				// A null or empty ingredient string leaves the list empty, which clears the row's
				// ingredient adapter below.
				if (null != basket.getIngredients() && basket.getIngredients().length() > 0) {
					String[] strs = basket.getIngredients().split(";");
					if (null != strs && strs.length > 0) {
						for (int i = 0; i < strs.length; i++) {
							if (null != strs[i] && strs[i].length() > 0) {
								String[] _strs = strs[i].split(",");
								// Only segments with exactly two fields count. For
								// "egg,2;salt,1g;;pepper" that gives egg/2 and salt/1g: the empty
								// segment is skipped and "pepper" has one field, so it is dropped.
								// "a,b,c" is dropped too.
								if (null != _strs && _strs.length == 2) {
									Ingredients ingredient = new Ingredients();
									ingredient.setName(_strs[0]);
									ingredient.setCount(_strs[1]);
									
									_ingredients.add(ingredient);
								}
							}
						}
					}
				}
			
				// A new adapter is built for each bind, and setting null otherwise stops a
				// recycled row from showing the previous basket's ingredients.
				if (_ingredients.size() > 0) {
					ingredientsAdapter = new IngredientsAdapter(BasketAdapter.this.context, _ingredients);
					ingredients.setAdapter(ingredientsAdapter);
				} else {
					ingredientsAdapter = null;
					ingredients.setAdapter(null);
				}
			}
			
			ingredients.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
				@Override
				public void onItemClick(int index) {
					// The index is resolved against the adapter current at click time, and a blank
					// name starts no search.
					if (null != ingredientsAdapter) {
						Ingredients ingredients = ingredientsAdapter.getIngredients(index);
						if (null != ingredients && null != ingredients.getName() && ingredients.getName().trim().length() > 0) {
							Intent intent = new Intent(BasketAdapter.this.context, ProductSearchActivity.class);
							intent.putExtra("keyword", ingredients.getName());
							BasketAdapter.this.context.startActivity(intent);
						}
					}
				}
			});
			
			basketArrow.setBackgroundResource(R.drawable.arrow_up);
			ingredients.setVisibility(View.VISIBLE);
			basketArrow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The next state is taken from the list's current visibility, so the arrow (up
					// when shown, down when hidden) stays in step with it.
					if (ingredients.getVisibility() == View.VISIBLE) {
						basketArrow.setBackgroundResource(R.drawable.arrow_down);
						ingredients.setVisibility(View.GONE);
					} else {
						basketArrow.setBackgroundResource(R.drawable.arrow_up);
						ingredients.setVisibility(View.VISIBLE);
					}
				}
			});
			
			cookDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BasketAdapter.this.context, CookActivity.class);
					// The cook id is stored as a string and parsed to an int for the "id" extra.
					intent.putExtra("id", Integer.parseInt(ViewHolder.this.basket.getCookId()));
					BasketAdapter.this.context.startActivity(intent);
				}
			});
			
			cookDetail.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (null != onItemLongClickListener) {
						onItemLongClickListener.onItemLongClick(basket);
					}
					
					// Returning true consumes the long press, so no ordinary click follows it.
					return true;
				}
			});

			// With no icon URL the default drawable is set directly. Otherwise the loader shows
			// the default while loading or on failure, and on success it is replaced by a
			// circle-cropped copy.
			if (null != basket.getCookIcon() && basket.getCookIcon().length() > 0) {
				try {
					// The images are cached in memory and on disk. RGB_565 stores two bytes per
					// pixel with no alpha, half of ARGB_8888.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_small_default)
						.showImageForEmptyUri(R.drawable.image_small_default)
						.showImageOnFail(R.drawable.image_small_default)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
					
					ImageLoader.getInstance().displayImage(basket.getCookIcon(), this.icon, options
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
			basketSelect.setOnCheckedChangeListener(null);
			if (BasketAdapter.this.isEdit()) {
				basketSelect.setVisibility(View.VISIBLE);
				// The checked state comes from the basket's own flag, so selections survive rows
				// being recycled while scrolling.
				basketSelect.setChecked(basket.isSelected());
			} else {
				basketSelect.setVisibility(View.GONE);
			}
			
			basketSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// No refresh is requested, because the checkbox already shows the new state.
					BasketAdapter.this.selectChangedItem(ViewHolder.this.basket, isChecked, false);
				}
			});
		}
	}	
	
	/**
	 * The adapter attaches itself to listView, so the caller does not call setAdapter.
	 */
	public BasketAdapter(Activity context, ListView listView) {
		this.items = new ArrayList<Basket>();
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
		// Out-of-range positions return null instead of throwing; getBasket below returns the same
		// value with a typed result.
		if (null != items && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	public Basket getBasket(int position) {
		if (null != items && position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, or -1 when out of range, so ids shift after rows are deleted.
		if (null != items && position >= 0 && position < items.size()) {
			return position;
		} else {
			return -1;
		}
	}
	
	/**
	 * Appends one page of results and advances the page count in the same step.
	 */
	public void addItems(List<Basket> _items) {
		items.addAll(_items);
		page++;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the rows and sets the page count back to 0.
	 */
	public void clear() {
		items.clear();
		page = 0;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the flag and then updates the list. An add happens only when the basket is absent and a
	 * removal only when it is present, so selecting a basket twice lists it once and deselecting
	 * an unlisted one does nothing. Membership goes by Basket.equals.
	 */
	public void selectChangedItem(Basket basket, boolean isSelected, boolean isRefresh) {
		basket.setSelected(isSelected);
		
		boolean isContains = selectedBaskets.contains(basket);
		if (basket.isSelected() && (false == isContains)) {
			this.selectedBaskets.add(basket);
		} else if (false == basket.isSelected() && isContains) {
			selectedBaskets.remove(basket);
		}
		
		// Callers that change many items pass false and refresh once afterwards.
		if (isRefresh) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The select-all flag is always recorded, but items change, with one refresh, only in edit
	 * mode.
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
		return selectedBaskets.size() > 0 ? true : false; 
	}
	
	/**
	 * Always empties the selection list. A basket leaves items only if it is still flagged and
	 * deleteBasket by cook id returns true, so failed deletes stay listed. The rows leave items on
	 * the main thread, with their notification.
	 */
	public void deleteItems() {
		// Collects only the baskets whose database delete succeeded, so only those leave the rows.
		final List<Basket> deleted = new ArrayList<Basket>();
		while (selectedBaskets.size() > 0) {
			if (selectedBaskets.get(0).isSelected()) {
				if (basketDBManager.deleteBasket(context, selectedBaskets.get(0).getCookId())) {
					deleted.add(selectedBaskets.get(0));
				}
			}
			
			// Each pass removes the head entry, successful or not, so the loop ends after one pass
			// per listed basket.
			selectedBaskets.remove(0);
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
	 * Entering or leaving edit mode deselects every item and clears select-all. The single refresh
	 * then shows or hides every checkbox.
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
		// A row is reused only when it carries a holder tag; otherwise a fresh row is inflated and
		// its views are looked up once.
		if (null != convertView && null != convertView.getTag()) {
			holder = (BasketAdapter.ViewHolder) convertView.getTag();
		} else {
			// Inflating with a null parent leaves the row without parent layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_basket, null);

			holder = new ViewHolder();
			
            holder.cookDetail = (LinearLayout) convertView.findViewById(R.id.cook_detail);
            holder.cook = (TextView) convertView.findViewById(R.id.cook);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.basketSelect = (CheckBox) convertView.findViewById(R.id.basket_select);
            holder.ingredients = (LinearLayoutForListView) convertView.findViewById(R.id.ingredients);
            holder.basketArrow = (Button) convertView.findViewById(R.id.basket_arrow);
		}
		
		// Binding runs for new and recycled rows alike, replacing every listener and view state
		// from the basket at this position.
		holder.init(items.get(position));
		
		convertView.setTag(holder);
		
		return convertView;
	}

	/**
	 * Returns the number of pages loaded, for example to work out the next page to request.
	 */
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
