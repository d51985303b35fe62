package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Menu;
import com.dalvevia.view.drag.DragSortAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the grid of shown menus, in tab order. A drag in the grid moves a menu to the cell
 * it is dropped on; the OnOrderListener is then told, so the new order can be stored.
 */
public class MenuShowAdapter extends DragSortAdapter {

	private List<Menu> menus = new ArrayList<Menu>();
	private Context context;
	private OnOrderListener onOrderListener;

	public MenuShowAdapter(Context context, List<Menu> menus) {
		this.context = context;
		this.menus = menus;
	}

	@Override
	public int getCount() {
		return menus != null ? menus.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getMenu(position);
	}

	public Menu getMenu(int position) {
		return menus != null && position >= 0 && position < menus.size() ? menus
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return menus != null && position >= 0 && position < menus.size() ? position
				: -1;
	}

	/**
	 * A menu just shown goes last.
	 */
	public void addItem(Menu menu) {
		menus.add(menu);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the menu with this id, for a menu hidden from another list.
	 */
	public void deleteItem(int id) {
		for (int i = 0; i < menus.size(); i++) {
			if (menus.get(i) != null && menus.get(i).getId() == id) {
				menus.remove(i);
				break;
			}
		}
		this.notifyDataSetChanged();
	}

	public void deleteItem(Menu menu) {
		menus.remove(menu);
		this.notifyDataSetChanged();
	}

	/**
	 * The dragged menu leaves fromPosition and is put in at toPosition; the menus between move up
	 * or down by one. Moving 4 to 1 turns a, b, c, d, e into a, e, b, c, d.
	 */
	@Override
	public void onReorderContent(int fromPosition, int toPosition) {
		if (fromPosition >= 0 && fromPosition < menus.size() && toPosition >= 0
				&& toPosition < menus.size() && fromPosition != toPosition) {
			Menu menu = menus.remove(fromPosition);
			menus.add(toPosition, menu);
			this.notifyDataSetChanged();
			if (onOrderListener != null) {
				onOrderListener.onOrder(fromPosition, toPosition);
			}
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_menu_show, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.name.setText(menus.get(position).getName());

		view.setTag(viewHolder);
		return view;
	}

	public void setOnOrderListener(OnOrderListener onOrderListener) {
		this.onOrderListener = onOrderListener;
	}

	public interface OnOrderListener {
		public void onOrder(int fromPos, int toPos);
	}

	public class ViewHolder {
		public TextView name;
	}
}
