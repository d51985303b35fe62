/*
 * Runs a two-tab product search: a MenuView tab strip sits over a ViewPager with one
 * ProductSearchAdapterView page per search type. The keyword comes from the "keyword" intent extra
 * and the text field. The search button or keyboard action pushes it to the visible page. Every
 * page selection, whether from a swipe or a tab tap, goes through setIndex, which marks the tab,
 * scrolls the strip and reloads that page.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.dalvevia.adapter.ProductPagerAdapter;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.SearchType;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.MenuView;
import com.dalvevia.view.MenuView.OnItemClickListener;
import com.dalvevia.view.ProductSearchAdapterView;
import com.dalvevia.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductSearchActivity extends Activity {

	private String keyword;

	private ProductPagerAdapter pageAdapter;
	private ViewPager pager;
	private Button back;
	private Button search;
	private EditText editSearch;
	private MenuView menuView;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Scroll distance of the tab strip. It is tracked here rather than read from the scroll view,
	 * so scrollMenu's arithmetic assumes only it moves the strip.
	 */
	private int offest = 0;
	private int scrollViewWidth = 0;
	private boolean isScrollInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		search = (Button) findViewById(R.id.search);
		editSearch = (EditText) findViewById(R.id.edit_search);
		// Null when no extra is passed; the pages then start with a null keyword.
		keyword = getIntent().getStringExtra("keyword");
		if (keyword != null) {
			editSearch.setText(keyword);
		}
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		menuView = (MenuView) findViewById(R.id.menu_view);
		// Both overloads only move the pager; the resulting onPageSelected call does the
		// highlighting, scrolling and refresh.
		menuView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(Menu menu, int index) {
				pager.setCurrentItem(index);
			}

			@Override
			public void onItemClick(int index) {
				pager.setCurrentItem(index);
			}
		});
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input shows a toast and keeps the old keyword; accepted text is
				// stored untrimmed.
				if (editSearch.getText() != null
						&& editSearch.getText().toString().trim().length() > 0) {
					keyword = editSearch.getText().toString();
					refresh(pager.getCurrentItem());
				} else {
					ToastDialog.show(ProductSearchActivity.this,
							getResources().getString(R.string.search_empty),
							Toast.LENGTH_SHORT);
				}
			}

		});
		editSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (editSearch.getText() != null
							&& editSearch.getText().toString().trim().length() > 0) {
						InputMethodManager imm = (InputMethodManager) editSearch
								.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						keyword = editSearch.getText().toString();
						refresh(pager.getCurrentItem());
						// Returns true on empty input, which consumes the action; a search that
						// runs returns false.
						return false;
					} else {
						ToastDialog.show(ProductSearchActivity.this,
								getResources().getString(R.string.search_empty),
								Toast.LENGTH_SHORT);
						return true;
					}
				}
				return false;
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		pager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				setIndex(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// 設置狀態bar顏色
		StatusBarCompat.setStatusBarColor(ProductSearchActivity.this, getResources().getColor(R.color.head));
		// Must run after pager, menuView and the page listener are set up, since it uses them.
		initMenu();
	}

	/**
	 * Page position, Menu id and tab index share one index: 0 searches with SearchType.Default and
	 * 1 with SearchType.Volume.
	 */
	private void initMenu() {
		int i;
		String[] menus = { getString(R.string.search_default),
				getString(R.string.search_volume) };
		List<Menu> _menus = new ArrayList<Menu>();
		for (i = 0; i < menus.length; i++) {
			Menu m = new Menu();
			m.setId(i);
			m.setName(menus[i]);
			_menus.add(m);
		}

		ArrayList<ProductSearchAdapterView> views = new ArrayList<ProductSearchAdapterView>();
		for (i = 0; i < _menus.size(); i++) {
			ProductSearchAdapterView v = new ProductSearchAdapterView(this);
			v.setKeyword(keyword);
			SearchType searchType = SearchType.Default;
			if (i == 0) {
				searchType = SearchType.Default;
			} else if (i == 1) {
				searchType = SearchType.Volume;
			}
			v.setSearchType(searchType);
			views.add(v);
		}
		pageAdapter = new ProductPagerAdapter(views);

		pager.setAdapter(pageAdapter);

		menuView.init(_menus);
		// Moving to page 0 fires onPageSelected; if the pager is already there, setIndex is called
		// directly so page 0 still loads.
		if (pageAdapter.getCount() > 0) {
			if (pager.getCurrentItem() != 0) {
				pager.setCurrentItem(0);
			} else {
				setIndex(0);
			}
		}
	}

	private void setIndex(int index) {
		menuView.setIndex(index);
		if (isScrollInit) {
			scrollMenu();
		} else {
			// The first scroll is posted to the main thread's queue, so it runs after onCreate
			// returns rather than inside it.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					isScrollInit = true;
					scrollMenu();
				}
			});
		}

		refresh(index);
	}

	/**
	 * Example: strip width 300, offest 0, tab at 350–420: 420 > 300, so it scrolls by 120 and
	 * offest becomes 120. A later tab at 60–140 has left 60 < 120, so it scrolls by -60 and offest
	 * becomes 60.
	 */
	private void scrollMenu() {

		View v = menuView.getCurrentView();
		if (v != null) {
			scrollViewWidth = horizontalScrollView.getWidth();
			if (scrollViewWidth + offest < v.getRight()) {
				horizontalScrollView.smoothScrollBy(v.getRight()
						- (scrollViewWidth + offest), 0);
				offest += v.getRight() - (scrollViewWidth + offest);
			}
			if (offest > v.getLeft()) {
				horizontalScrollView.smoothScrollBy(v.getLeft() - offest, 0);
				offest += v.getLeft() - offest;
			}
		}
	}

	private void refresh(int index) {
		// A null pageAdapter, before initMenu, or no view at index does nothing. Otherwise the
		// page gets the keyword and reloads, and the result is set to RESULT_OK.
		if (pageAdapter != null) {
			ProductSearchAdapterView v = pageAdapter
					.getProductSearchAdapterView(index);
			if (v != null) {
				v.setKeyword(keyword);
				setResult(RESULT_OK);
				v.refresh();
			}
		}
	}

}
