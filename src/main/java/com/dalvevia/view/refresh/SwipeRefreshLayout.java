package com.dalvevia.view.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pull-to-refresh layout under this package's name, so RefreshListViewLayout
 * and RefreshScrollViewLayout take its OnRefreshListener and colour scheme.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
