/*
 * Shows a row of tappable menu labels with one selected at a time. init builds one child for each
 * non-null Menu and tags it with a ViewHolder that holds its label, its indicator line and its
 * list position. A tap passes that position to setIndex, which moves the visible line to the new
 * child, stores the index and then notifies the OnItemClickListener.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Menu;

import java.util.List;

public class MenuView extends LinearLayout {

	private Context context;

	public MenuView(Context context) {
		super(context);
		this.initContext(context);
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initContext(context);
	}

	public MenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initContext(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initContext(context);
	}

	private void initContext(Context context) {
		this.context = context;
	}

	private List<Menu> menus;

	/**
	 * The selection is reset to -1 before rebuilding, so no index from the previous list points at
	 * the new children; a null list leaves the view empty.
	 */
	public void init(List<Menu> menus) {
		index = -1;
		this.removeAllViews();
		this.menus = menus;
		if (menus != null) {
			// One params object serves every child: each item is as wide as its text and fills the
			// row height.
			LayoutParams para = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			for (int i = 0; i < menus.size(); i++) {
				Menu menu = menus.get(i);
				if (menu != null) {
					// Inflated without a parent; the params above are applied when the child is
					// added.
					View v = LayoutInflater.from(context).inflate(R.layout.item_menu_show, null);
					ViewHolder holder = new ViewHolder();
					holder.name = (TextView) v.findViewById(R.id.name);
					holder.line = v.findViewById(R.id.line);
					holder.name.setText(menu.getName());
					holder.index = i;
					v.setTag(holder);
					v.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (v.getTag() != null && v.getTag() instanceof ViewHolder) {
								ViewHolder holder = (ViewHolder) v.getTag();
								setIndex(holder.index);
							}
						}
					});
					this.addView(v, para);
				}
			}
		}
	}

	private int index = -1;

	/**
	 * Returns null while nothing is selected or when the stored index is past the child count.
	 */
	public View getCurrentView() {
		View v = null;
		if (index >= 0 && index < this.getChildCount()) {
			v = this.getChildAt(index);
		}
		return v;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Repeating the current index, passing an out-of-range index or choosing a child without a tag
	 * changes nothing and fires no callback. Example: going from 1 to 3 hides child 1's line,
	 * shows child 3's line, stores 3 and calls onItemClick(3) when menus has more than three
	 * entries.
	 */
	public void setIndex(int index) {
		if (index != this.index) {
			if (index >= 0 && index < this.getChildCount()) {
				View v = this.getChildAt(index);
				if (v.getTag() != null) {
					if (this.index >= 0 && this.index < this.getChildCount()) {
						View _v = this.getChildAt(this.index);
						if (_v.getTag() != null) {
							ViewHolder _holder = (ViewHolder) _v.getTag();
							_holder.line.setVisibility(View.INVISIBLE);
						}
					}
					ViewHolder holder = (ViewHolder) v.getTag();
					holder.line.setVisibility(View.VISIBLE);
					this.index = index;

					// The index is stored first, so getIndex inside the callback already returns
					// the new position.
					if (onItemClickListener != null && index >= 0 && menus != null && index < menus.size()) {
						onItemClickListener.onItemClick(index);
					}
				}
			}
		}
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);

		public void onItemClick(Menu menu, int position);
	}

	private OnItemClickListener onItemClickListener;

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public class ViewHolder {
		public TextView name;
		public View line;
		public int index;
	}

}
