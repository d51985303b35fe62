package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.database.MenuDBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the menus of one menu type. Each cell shows whether its menu is shown as a tab: a
 * shown menu has the focus colour and a ticked check. The stored flag is read on every bind, since
 * the grid of shown menus hides menus through its own Menu objects.
 */
public class MenuAdapter extends BaseAdapter {

	private MenuDBManager menuDBManager = new MenuDBManager();

	private List<Menu> menus = new ArrayList<Menu>();
	private Context context;

	public MenuAdapter(Context context, List<Menu> menus) {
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

	public void clear() {
		if (menus != null) {
			menus.clear();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.select = (ImageView) view.findViewById(R.id.select);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		Menu menu = menus.get(position);
		// The cell's menu takes the stored flag, so the next tap on it flips the current state.
		menu.setShow(menuDBManager.isShow(context, "" + menu.getId()));
		viewHolder.name.setText(menu.getName());
		// Both states are set, because a recycled cell may carry the other one.
		if (menu.getShow()) {
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.text_focus));
			viewHolder.select.setImageResource(R.drawable.setting_check_selected);
		} else {
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.text_black));
			viewHolder.select.setImageResource(R.drawable.setting_check);
		}

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView select;
	}
}
