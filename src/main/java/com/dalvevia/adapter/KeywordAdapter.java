/*
 * Binds search keywords to grid cells that show the keyword's text. Each cell keeps its ViewHolder
 * in its tag for reuse.
 */
package com.dalvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevia.R;
import com.dalvevia.cook.Keyword;

import java.util.List;

/**
 * Adapter for a grid of search keywords, hot ones or the history.
 */
public class KeywordAdapter extends BaseAdapter {

	private List<Keyword> keywords;
	private Context context;

	public KeywordAdapter(Context context, List<Keyword> keywords) {
		this.context = context;
		this.keywords = keywords;
	}

	@Override
	public int getCount() {
		return keywords != null ? keywords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getKeyword(position);
	}

	public Keyword getKeyword(int position) {
		// Returns null for a null list or a position outside 0 to size-1.
		return keywords != null && position >= 0 && position < keywords.size() ? keywords
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return keywords != null && position >= 0 && position < keywords.size() ? position
				: -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder viewHolder = null;
		// A view without a tag gets a new layout and holder.
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_keyword, null);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) view.findViewById(R.id.text);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A null entry or null text shows as empty, so a reused cell drops its old word.
		Keyword keyword = keywords.get(position);
		viewHolder.text.setText(keyword != null && keyword.getKeyword() != null ? keyword
				.getKeyword() : "");

		view.setTag(viewHolder);
		return view;
	}

	public class ViewHolder {
		public TextView text;
	}
}
