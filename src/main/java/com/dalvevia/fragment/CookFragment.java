/*
 * Shows the cooking menus as a horizontally scrolling tab strip above a ViewPager with one
 * CookAdapterView per menu, plus buttons to the basket, collections, menu management and keyword
 * search. Once the activity exists, the fragment registers with the shared MenuInitTask and calls
 * loadMenus behind a progress animation. When the task calls LoadMenu back, MenuTask reads the
 * menus to show on a background thread and setMenu rebuilds the pager and strip. Tabs and pages
 * stay in step: a tab click moves the pager, and every page selection marks the tab, scrolls it
 * into view and refreshes that page. The selected menu id is saved in ConfigManager and restored
 * on each rebuild.
 */
package com.dalvevia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.dalvevia.BasketActivity;
import com.dalvevia.CollectActivity;
import com.dalvevia.KeywordActivity;
import com.dalvevia.MenuTypeActivity;
import com.dalvevia.R;
import com.dalvevia.adapter.CookPagerAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.database.MenuDBManager;
import com.dalvevia.task.MenuInitTask;
import com.dalvevia.view.CookAdapterView;
import com.dalvevia.view.MenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class CookFragment extends Fragment implements MenuInitTask.OnMenuListener{
	
	/**
	 * Request code for MenuTypeActivity. A RESULT_OK reply rebuilds the menus from the database.
	 */
	private static final int MENU_UPDATE = 1;

	private HorizontalScrollView horizontalScrollView;
	private MenuView menuView;
	private Button menuManager;
	private Button basket;
	private Button collect;
	private RelativeLayout search;
	private RelativeLayout emptyDialog;
	private RelativeLayout progressDialog;
	
	private ViewPager pager;
	
	private MenuDBManager menuDBManager = new MenuDBManager();
	/**
	 * The background load in flight. Each initMenu cancels it and starts a new one.
	 */
	private MenuTask menuTask;
	
	/**
	 * Null until the first non-empty menu list arrives. setMenu reuses its page views for menus
	 * with the same id.
	 */
	private CookPagerAdapter pageAdapter;
	
	/**
	 * Shared instance. This fragment stays registered as its listener from onActivityCreated until
	 * onDestroy.
	 */
	private MenuInitTask menuInitTask;
	
	/**
	 * Horizontal scroll of the menu strip in pixels, read from it by scrollMenu, hand scrolls
	 * included; the visible window is [offest, offest + width].
	 */
	private int offest = 0;
	/**
	 * Strip width as last read by scrollMenu.
	 */
	private int scrollViewWidth = 0;
	/**
	 * False until the first scroll has run. That first scroll is posted to a Handler so it runs
	 * after the current message, once the freshly initialised strip has had a chance to lay out.
	 */
	private boolean isScrollInit = false;
	/**
	 * The progress view's background, which must be an AnimationDrawable. It runs only while the
	 * progress overlay is visible.
	 */
	private AnimationDrawable progress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cook, container, false);
		
		horizontalScrollView = (HorizontalScrollView)view.findViewById(R.id.horizontalScrollView);
		menuView = (MenuView)view.findViewById(R.id.menu_view);
		menuView.setOnItemClickListener(new MenuView.OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// The cook tab's choice is stored here, as the search screens' sort tabs are
				// MenuViews too.
				ConfigManager.setMenuId(getActivity(), pageAdapter.getCookAdapterView(position).getMenu().getId());
				pager.setCurrentItem(position);
			}

			@Override
			public void onItemClick(Menu menu,int position) {
				pager.setCurrentItem(position);
			}
		});
		
		basket = (Button)view.findViewById(R.id.basket);
		basket.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAdded()) {
					startActivity(new Intent(getActivity(), BasketActivity.class));
				}
			}
		});
		collect = (Button)view.findViewById(R.id.collect);
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAdded()) {
					startActivity(new Intent(getActivity(), CollectActivity.class));
				}
			}
		});
		emptyDialog = (RelativeLayout)view.findViewById(R.id.empty_dialog);
		// Tapping the empty placeholder retries the whole load.
		emptyDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkMenuVersion();
			}
		});
		
		progressDialog = (RelativeLayout)view.findViewById(R.id.progress_dialog);
		progress = (AnimationDrawable) view.findViewById(R.id.progress).getBackground();
		
		menuManager = (Button)view.findViewById(R.id.menu_manager);
		menuManager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isAdded()) {
					// Started from the fragment, so the result arrives in this fragment's
					// onActivityResult.
					startActivityForResult(new Intent(getActivity(), MenuTypeActivity.class), MENU_UPDATE);
				}
			}
		});
		
		search = (RelativeLayout)view.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAdded()) {
					startActivity(new Intent(getActivity(), KeywordActivity.class));
				}
			}
		});
		
		pager = (ViewPager)view.findViewById(R.id.pager);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Every page change goes through setIndex, whether from a swipe or a tab click.
				setIndex(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		return view;
	}
	
	private void showProgress() {
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}
	
	private void hideProgress() {
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isAdded()) {
			menuInitTask = MenuInitTask.getInstance(getActivity());
			menuInitTask.addOnMenuListeners(this);
			
			// First load. It does nothing if the fragment is not added, because menuInitTask then
			// stays null.
			checkMenuVersion();
		}
	}

	/**
	 * Hides the empty placeholder and shows progress before asking for menus; LoadMenu hides the
	 * progress again.
	 */
	private void checkMenuVersion() {
		if(menuInitTask != null) {
			emptyDialog.setVisibility(View.GONE);
			showProgress();
			menuInitTask.loadMenus();
		}
	}
	
	@Override
	public void onDestroy() {
		if(menuInitTask != null) {
			// Unregisters so the shared task no longer calls back into this destroyed fragment.
			menuInitTask.removeOnMenuListeners(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(isAdded()) {
			switch (requestCode) {
				case MENU_UPDATE: {
					if(resultCode == Activity.RESULT_OK) {
						initMenu();
					}
				}
				break;
			}
		}
	}

	/**
	 * Marks the tab, scrolls the strip so the tab is visible and refreshes the selected page.
	 */
	private void setIndex(int position) {
		menuView.setIndex(position);
		if(isScrollInit) {
			scrollMenu();
		}else {
			Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					isScrollInit = true;
					scrollMenu();
				}
			});
		}
		refresh(position);
	}

	// Scrolls the menu strip so the selected item is fully visible
	private void scrollMenu() {
		View v = menuView.getCurrentView();
		if(v != null) {
			scrollViewWidth = horizontalScrollView.getWidth();
			offest = horizontalScrollView.getScrollX();
		
			// Example: width 300, scrollX 100, item right edge 450. Since 450 > 400, the strip
			// scrolls by 50 and offest becomes 150.
			if(scrollViewWidth + offest < v.getRight()) {
				horizontalScrollView.smoothScrollBy(v.getRight() - (scrollViewWidth + offest), 0);
				// Updated by hand because smoothScrollBy animates, so getScrollX would not yet
				// show the target.
				offest += v.getRight() - (scrollViewWidth + offest);
			}
	
			// Example: with offest 150 and item left edge 120, the strip scrolls by -30. This
			// check runs second, so an item wider than the strip ends up left-aligned.
			if(offest > v.getLeft()) {
				horizontalScrollView.smoothScrollBy(v.getLeft() - offest, 0);
				offest += v.getLeft() - offest;
			}
		}
	}
	
	/**
	 * Does nothing when there is no adapter yet or no view at that index.
	 */
	private void refresh(int index) {
		if(pageAdapter != null) {
			CookAdapterView v = pageAdapter.getCookAdapterView(index);
			if(v != null) {
				v.refresh();
			}
		}
	}
	
	@Override
	public void LoadMenu() {
		hideProgress();
		initMenu();
	}
	
	private void initMenu() {
		if(isAdded()) {
			if(menuTask != null) {
				// With cancel(true), the older task's onPostExecute does not run, so a slower
				// earlier load cannot overwrite a newer result.
				menuTask.cancel(true);
			}
			menuTask = new MenuTask();
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				menuTask.execute();
			}else {
				// From Honeycomb on, a plain execute would run tasks one after another, so a fresh
				// cached pool lets this load run in parallel with them.
				menuTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	}
	
	/**
	 * A null or empty list shows the empty placeholder and leaves the pager as it is. Otherwise a
	 * "recommend" menu with id -1 is put at position 0 before the pages are built.
	 */
	private void setMenu(List<Menu> menus) {
		if(isAdded()) {
			int id = ConfigManager.getMenuId(getActivity());
			int index = 0;
			if(menus == null) {
				menus = new ArrayList<Menu>();
			}
			if(menus.size() <= 0) {
				emptyDialog.setVisibility(View.VISIBLE);
			}else {
				emptyDialog.setVisibility(View.GONE);
				Menu m = new Menu();
				m.setId(-1);
				m.setName(getResources().getString(R.string.recommend));
				menus.add(0, m);
				ArrayList<CookAdapterView> views = new ArrayList<CookAdapterView>();
				
				// Indexes the current pages by menu id so that pages for menus that are kept
				// survive the rebuild.
				Map<Integer,CookAdapterView> viewMap = new HashMap<Integer, CookAdapterView>();
				if(pageAdapter != null) {
					for(int i = 0; i < pageAdapter.getCount(); i ++) {
						CookAdapterView v = pageAdapter.getCookAdapterView(i);
						if(v != null) {
							viewMap.put(v.getMenu().getId(), v);
						}
					}
				}
				
				for(int i = 0; i < menus.size(); i ++) {
					if(menus.get(i).getId() == id) {
						// The last menu whose id matches the saved id wins. With no match, index
						// stays 0, the recommend page.
						index = i;
					}
					
					CookAdapterView v = viewMap.get(menus.get(i).getId());
					if(v == null) {
						v = new CookAdapterView(getActivity());
						v.setMenu(menus.get(i));
					}else {
						// Removed once used, so a repeated id gets a new view instead of the same
						// view twice.
						viewMap.remove(menus.get(i).getId());
					}
					
					views.add(v);
				}
				pageAdapter = new CookPagerAdapter(views);
				pager.setAdapter(pageAdapter);
				menuView.init(menus);
				if(index >= 0 && index < pageAdapter.getCount()) {
					// When the pager already shows that index, setCurrentItem would not fire
					// onPageSelected, so setIndex is called directly.
					if(pager.getCurrentItem() != index) {
						pager.setCurrentItem(index);
					}else {
						setIndex(index);
					}
				}
			}
		}
	}
	
	class MenuTask extends AsyncTask<Void, Void, List<Menu>> {

		@Override
		protected List<Menu> doInBackground(Void... params) {
			List<Menu> menus = null;
			try {
				// Any exception leaves menus null, which setMenu treats as an empty list and shows
				// the placeholder.
				menus = menuDBManager.getShowMenus(getActivity());
			}catch(Exception e) {}
			return menus;
		}

		@Override
		protected void onPostExecute(List<Menu> result) {
			// Runs on the main thread. The isAdded check inside setMenu covers a fragment that has
			// detached meanwhile.
			setMenu(result);
			super.onPostExecute(result);
		}
	}
}
