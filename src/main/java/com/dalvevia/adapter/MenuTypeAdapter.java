/*
 * Shows MenuType names in a ListView and tracks one selected position. getView draws the selected
 * row with a focused line and the text_focus color, and every other row plainly. setSelectedIndex
 * repaints only the old and new rows that are on screen, found through the list's first visible
 * position, instead of refreshing the whole list; rows off screen take the right state the next
 * time getView binds them. Each row's ViewHolder is kept in its tag, which both getView and
 * setSelectedIndex rely on.
 */
package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.MenuType;
import com.dalvevia.view.MenuTypeView;

import java.util.List;

public class MenuTypeAdapter extends BaseAdapter {

	/**
	 * The caller's list is stored as given; getCount treats null as empty.
	 */
	private List<MenuType> menuTypes;// 数据集合

	private Context context;
	private ListView list;

	/**
	 * Defaults to 0, so the first row is highlighted until another index is chosen.
	 */
	private int selectedIndex;

	/**
	 * 构造
	 */
	public MenuTypeAdapter(Context context, ListView list,
			List<MenuType> menuTypes) {
		this.menuTypes = menuTypes;
		this.context = context;
		this.list = list;
		this.list.setAdapter(this);
	}

	@Override
	public int getCount() {
		return menuTypes != null ? menuTypes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return menuTypes != null && position >= 0
				&& position < menuTypes.size() ? menuTypes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return menuTypes != null && position >= 0
				&& position < menuTypes.size() ? position : -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {

		ViewHolder viewHolder = null;

		// A row is inflated when nothing can be recycled or the recycled view has no holder tag.
		if (view == null || view.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.item_menu_type, null);

			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
			viewHolder.text = (TextView) view.findViewById(R.id.text);
			viewHolder.line = (MenuTypeView) view.findViewById(R.id.line);

		} else {

			viewHolder = (ViewHolder) view.getTag();
		}

		MenuType item = menuTypes.get(position);

		viewHolder.text.setText(item.getName());

		// Both branches set the line and the text color, so a recycled row never keeps the
		// highlight from another position.
		if (selectedIndex == position) {
			viewHolder.line.setFocused(true);
			viewHolder.text.setTextColor(context.getResources().getColor(
					R.color.text_focus));
		} else {
			viewHolder.line.setFocused(false);
			viewHolder.text.setTextColor(context.getResources().getColor(
					R.color.text_black));
		}

		// The tag lets setSelectedIndex reach this row's views without another call to getView.
		view.setTag(viewHolder);
		return view;
	}

	/**
	 * 获取选择的项
	 */
	public MenuType getSelectedMenuType() {
		// Returns null when selectedIndex is outside the list.
		return selectedIndex >= 0 && selectedIndex < menuTypes.size() ? menuTypes
				.get(selectedIndex) : null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {

		// Picking the index that is already selected does nothing.
		if (index != selectedIndex) {

			// Child views are numbered from the first visible row: with first visible position 5
			// and selectedIndex 7, this is child 2. Off-screen rows give null and are skipped.
			View view = list
					.getChildAt(selectedIndex - list.getFirstVisiblePosition());

			if (view != null && view.getTag() != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder != null && viewHolder.line != null) {
					viewHolder.line.setFocused(false);

					viewHolder.text.setTextColor(context.getResources()
							.getColor(R.color.text_black));
				}
			}

			view = list.getChildAt(index - list.getFirstVisiblePosition());

			if (view != null && view.getTag() != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder != null && viewHolder.line != null) {
					viewHolder.line.setFocused(true);
					viewHolder.text.setTextColor(context.getResources()
							.getColor(R.color.text_focus));
				}
			}

			// Updated even when neither row is visible, so getView draws the highlight correctly
			// later.
			selectedIndex = index;
		}
	}

	/**
	 * Holds a row's views; line and text are the ones whose state changes with the selection.
	 */
	public class ViewHolder {
		public ImageView icon;
		public TextView text;
		public MenuTypeView line;
	}

}
