package com.dalvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A LinearLayout that shows every item of a BaseAdapter as a child, for lists that sit inside a
 * scroll view. setAdapter builds all rows; addChilds appends the rows of items added later. While
 * an OnItemClickListener is set, a click on a child reports the child's position.
 */
public class LinearLayoutForListView extends LinearLayout {

	private BaseAdapter adapter;
	private OnItemClickListener onItemClickListener;

	/**
	 * Shared by all children; the position is the child's index, so it stays right after appends.
	 */
	private OnClickListener childClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = indexOfChild(v);
			if (onItemClickListener != null && position >= 0) {
				onItemClickListener.onItemClick(position);
			}
		}
	};

	public LinearLayoutForListView(Context context) {
		super(context);
	}

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces the rows of any earlier adapter with one child per item.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		addChilds(0);
	}

	/**
	 * Adds the children of the items from start to the adapter's last item. A row keeps its own
	 * click listener unless an OnItemClickListener is set.
	 */
	public void addChilds(int start) {
		if (adapter != null) {
			for (int i = start; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, this);
				if (v != null) {
					if (onItemClickListener != null) {
						v.setOnClickListener(childClickListener);
					}
					addView(v);
				}
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		if (onItemClickListener != null) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setOnClickListener(childClickListener);
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}
}
