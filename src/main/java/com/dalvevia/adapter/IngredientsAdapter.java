/*
 * Binds a list of ingredients to rows that show each ingredient's name and amount. Each row keeps
 * its ViewHolder in its tag, so a recycled row skips the findViewById lookups.
 */
package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Ingredients;

import java.util.List;

/**
 * Rows of ingredient names and amounts, for a LinearLayoutForListView.
 */
public class IngredientsAdapter extends BaseAdapter {

	/**
	 * Keeps the caller's list by reference, and a null list counts as zero rows.
	 */
	private List<Ingredients> ingredients;
	private Context context;

	public IngredientsAdapter(Context context, List<Ingredients> ingredients) {
		this.context = context;
		this.ingredients = ingredients;
	}

	@Override
	public int getCount() {
		return ingredients != null ? ingredients.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getIngredients(position);
	}

	public Ingredients getIngredients(int position) {
		// Returns null outside 0 to size-1; with 3 items, position 3 gives null.
		return ingredients != null && position >= 0 && position < ingredients.size() ? ingredients
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, and -1 is returned when the position is out of range.
		return ingredients != null && position >= 0 && position < ingredients.size() ? position
				: -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		// An untagged view is inflated anew. The holder is tagged at the end so the next reuse
		// finds it.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_ingredients, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.count = (TextView) view.findViewById(R.id.count);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Unchecked get, relying on the list asking only for positions below getCount.
		Ingredients item = ingredients.get(position);
		// A null name or amount shows as empty text, so a recycled row keeps no old value.
		viewHolder.name.setText(item.getName() != null ? item.getName() : "");
		viewHolder.count.setText(item.getCount() != null ? item.getCount() : "");

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public TextView name;
		public TextView count;
	}
}
