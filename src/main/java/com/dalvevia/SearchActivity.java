/*
 * Runs a five-tab search screen with the same flow as the product search. A MenuView tab strip
 * sits over a ViewPager of SearchAdapterView pages, one per search type. The keyword comes from
 * the intent extra or the text field and is pushed to the visible page on search. Every page
 * selection, from a swipe or a tab tap, goes through setIndex: it highlights the tab, scrolls the
 * strip to show it, and reloads that page with the current keyword.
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

import com.dalvevia.adapter.SearchPagerAdapter;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.SearchType;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.MenuView;
import com.dalvevia.view.MenuView.OnItemClickListener;
import com.dalvevia.view.SearchAdapterView;
import com.dalvevia.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity {

	private String keyword;

	private SearchPagerAdapter pageAdapter;
	private ViewPager pager;
	private Button back;
	private Button search;
	private EditText editSearch;
	private MenuView menuView;
	private HorizontalScrollView horizontalScrollView;
	/**
	 * Running total of how far scrollMenu has scrolled the strip. scrollMenu uses it, not the
	 * view's own scroll position, to decide what is visible.
	 */
	private int offest = 0;
	private int scrollViewWidth = 0;
	/**
	 * Stays false until the first posted scroll runs; after that, setIndex scrolls at once.
	 */
	private boolean isScrollInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		search = (Button) findViewById(R.id.search);
		editSearch = (EditText) findViewById(R.id.edit_search);
		// May be null; initMenu then gives each page a null keyword.
		keyword = getIntent().getStringExtra("keyword");
		if (keyword != null) {
			editSearch.setText(keyword);
		}
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		menuView = (MenuView) findViewById(R.id.menu_view);
		// Tab taps only change the pager page, so loading happens once, through onPageSelected.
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
				// Blank input shows a toast and leaves keyword and the page untouched; only the
				// current page is refreshed with new text.
				if (editSearch.getText() != null
						&& editSearch.getText().toString().trim().length() > 0) {
					keyword = editSearch.getText().toString();
					refresh(pager.getCurrentItem());
				} else {
					ToastDialog.show(SearchActivity.this,
							getResources().getString(R.string.search_empty),
							Toast.LENGTH_SHORT);
				}
			}

		});
		editSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false. Empty input returns true, consuming the
				// search action; a search that runs hides the keyboard and returns false.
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
						return false;
					} else {
						ToastDialog.show(SearchActivity.this,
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
		StatusBarCompat.setStatusBarColor(SearchActivity.this, getResources().getColor(R.color.head));
		// Called last because it needs pager and menuView found and the page listener attached.
		initMenu();
	}

	private void initMenu() {
		int i;
		String[] menus = { getString(R.string.search_default),
				getString(R.string.search_liked),
				getString(R.string.search_read),
				getString(R.string.search_comment),
				getString(R.string.search_share) };
		List<Menu> _menus = new ArrayList<Menu>();
		for (i = 0; i < menus.length; i++) {
			Menu m = new Menu();
			m.setId(i);
			m.setName(menus[i]);
			_menus.add(m);
		}

		ArrayList<SearchAdapterView> views = new ArrayList<SearchAdapterView>();
		// Position maps to type: 0 Default, 1 Liked, 2 Read, 3 Comment, 4 Share. The five menu
		// strings are in the same order, so tab i shows page i.
		for (i = 0; i < _menus.size(); i++) {
			SearchAdapterView v = new SearchAdapterView(this);
			v.setKeyword(keyword);
			SearchType searchType = SearchType.Default;
			if (i == 0) {
				searchType = SearchType.Default;
			} else if (i == 1) {
				searchType = SearchType.Liked;
			} else if (i == 2) {
				searchType = SearchType.Read;
			} else if (i == 3) {
				searchType = SearchType.Comment;
			} else if (i == 4) {
				searchType = SearchType.Share;
			}
			v.setSearchType(searchType);
			views.add(v);
		}
		pageAdapter = new SearchPagerAdapter(views);

		pager.setAdapter(pageAdapter);

		menuView.init(_menus);
		// If the pager is not on page 0, setCurrentItem(0) triggers onPageSelected; otherwise
		// setIndex is called here so the first tab still gets highlighted and loaded.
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
			// Defers the first scroll to a later main-thread message, after onCreate has returned.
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
	 * Scrolls right when the tab's right edge passes the visible end, then left when its left edge
	 * is before offest. Example: width 400, offest 0, tab at 380–480: scroll by 80, offest 80.
	 * Then a tab at 20–100 gives 20 < 80, so scroll by -60 and offest 20.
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

	/**
	 * Does nothing before initMenu sets pageAdapter, or when the adapter returns no view for
	 * index. RESULT_OK is set before the page reloads with the current keyword.
	 */
	private void refresh(int index) {
		if (pageAdapter != null) {
			SearchAdapterView v = pageAdapter.getSearchAdapterView(index);
			if (v != null) {
				v.setKeyword(keyword);
				setResult(RESULT_OK);
				v.refresh();
			}
		}
	}

}
