/*
 * Lets the user pick which menus are shown, listing menu types, the menus of the selected type,
 * and a drag-sortable grid of shown menus. onCreate registers with the shared MenuInitTask and
 * starts a load, and the LoadMenu callback then reads types from the local database. Loading types
 * triggers loading both the type's menus and the shown menus, each on its own AsyncTask. Taps
 * toggle and persist a menu's shown flag, mirror it in the shown grid, and mark the result
 * RESULT_OK. Dragging renumbers the shown menus.
 */
package com.dalvevia;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvevia.adapter.MenuAdapter;
import com.dalvevia.adapter.MenuShowAdapter;
import com.dalvevia.adapter.MenuTypeAdapter;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.MenuType;
import com.dalvevia.cook.database.MenuDBManager;
import com.dalvevia.cook.database.MenuTypeDBManager;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.task.MenuInitTask;
import com.dalvevia.view.drag.DragSortGridView;

import java.util.List;
import java.util.concurrent.Executors;

public class MenuTypeActivity extends Activity implements MenuInitTask.OnMenuListener {

	/**
	 * Read from background tasks and written from click handlers on the UI thread.
	 */
	private MenuDBManager menuDBManager = new MenuDBManager();
	private MenuTypeDBManager menuTypeDBManager = new MenuTypeDBManager();

	/**
	 * Shared instance from getInstance; this activity is added as a listener in onCreate and
	 * removed in onDestroy.
	 */
	private MenuInitTask menuInitTask;
	/**
	 * Each task field keeps the latest run, so starting a new load cancels the previous one of the
	 * same kind.
	 */
	private MenuTypeTask menuTypeTask;
	private MenuTask menuTask;
	private MenuShowTask menuShowTask;

	private Button back;
	private Button refresh;
	private RelativeLayout emptyDialog;
	private RelativeLayout progressDialog;
	private AnimationDrawable progress;

	private ListView menuTypeListView;
	private MenuTypeAdapter menuTypeAdapter;

	private GridView menuGridView;
	private MenuAdapter menuAdapter;
	private MenuShowAdapter menuShowAdapter;

	/**
	 * Id of the selected menu type, set on the UI thread in initMenu just before MenuTask starts
	 * and read by that task's doInBackground.
	 */
	private int parentId = 0;

	private DragSortGridView menuShowGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_type);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyDialog = (RelativeLayout) findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMenuVersion();
			}
		});
		progressDialog = (RelativeLayout) findViewById(R.id.progress_dialog);
		progress = (AnimationDrawable) findViewById(R.id.progress)
				.getBackground();
		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkMenuVersion();
			}
		});
		menuTypeListView = (ListView) findViewById(R.id.menutypes);
		menuGridView = (GridView) findViewById(R.id.menus);
		menuTypeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Until menu types have loaded the adapter is null and taps are ignored.
						if (menuTypeAdapter != null) {
							menuTypeAdapter.setSelectedIndex(position);
							if (menuAdapter != null) {
								// Empties the grid at once so the previous type's menus are not
								// shown while the new type loads.
								menuAdapter.clear();
							}
							initMenu();
						}
					}
				});
		menuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (menuAdapter != null) {
					Menu menu = menuAdapter.getMenu(position);
					if (menu != null) {
						// Each tap flips the stored shown flag, which the shown grid may have
						// changed through its own Menu object. A menu that becomes shown is numbered
						// one past the last shown item, so it sorts to the end: if the last item has
						// num 4, this one gets 5. If nothing is shown yet, num is left unchanged.
						menu.setShow(!menuDBManager.isShow(MenuTypeActivity.this, "" + menu.getId()));
						if (menu.getShow() && menuShowAdapter != null && menuShowAdapter.getCount() > 0) {
							Menu m = menuShowAdapter.getMenu(menuShowAdapter.getCount() - 1);
							if (m != null) {
								menu.setNum(m.getNum() + 1);
							}
						}
						// A menu may have no stored row yet, so it is inserted the first time and
						// updated afterwards.
						if (menuDBManager.isExist(MenuTypeActivity.this, "" + menu.getId())) {
							menuDBManager.updateMenu(MenuTypeActivity.this, menu);
						} else {
							menuDBManager.addMenu(MenuTypeActivity.this, menu);
						}
						menuAdapter.notifyDataSetChanged ();
						if (menuShowAdapter != null) {
							if (menu.getShow()) {
								menuShowAdapter.addItem(menu);
							} else {
								menuShowAdapter.deleteItem(menu.getId());
							}
						}
						// Tells the calling screen that the shown set changed.
						setResult(RESULT_OK);
					}
				}
			}
		});
		menuShowGridView = (DragSortGridView) findViewById(R.id.menu_show);
		menuShowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (menuShowAdapter != null) {
					Menu menu = menuShowAdapter.getMenu(position);
					if (menu != null) {
						// Tapping a shown menu always hides it; its num is kept as it was.
						menu.setShow(false);
						if (menuDBManager.isExist(MenuTypeActivity.this, "" + menu.getId())) {
							menuDBManager.updateMenu(MenuTypeActivity.this, menu);
						} else {
							menuDBManager.addMenu(MenuTypeActivity.this, menu);
						}
						menuShowAdapter.deleteItem(menu);
						if (menuAdapter != null) {
							// Redraws the type's grid after the stored flag changed.
							menuAdapter.notifyDataSetChanged ();
						}
						setResult(RESULT_OK);
					}
				}
			}
		});
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));
		// Registration must come before checkMenuVersion so the LoadMenu callback from loadMenus
		// reaches this activity.
		menuInitTask = MenuInitTask.getInstance(this);
		menuInitTask.addOnMenuListeners(this);
		checkMenuVersion();
	}

	private void showProgress() {
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}

	private void hideProgress() {
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}

	/**
	 * Runs at start and from the refresh button and the empty panel; progress stays visible until
	 * LoadMenu is called back.
	 */
	private void checkMenuVersion() {
		emptyDialog.setVisibility(View.GONE);
		showProgress();
		menuInitTask.loadMenus();
	}

	@Override
	public void onDestroy() {
		if (menuInitTask != null) {
			// Keeps the shared task from calling back into a destroyed activity.
			menuInitTask.removeOnMenuListeners(this);
		}
		super.onDestroy();
	}

	@Override
	public void LoadMenu() {
		hideProgress();
		initMenuType();
	}
	
	private void initMenuType() {
		if (menuTypeTask != null) {
			menuTypeTask.cancel(true);
		}
		menuTypeTask = new MenuTypeTask();
		// Before Honeycomb execute already runs tasks in parallel; later versions default to a
		// serial executor, so a fresh cached pool lets this task run beside the others.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			menuTypeTask.execute();
		} else {
			menuTypeTask.executeOnExecutor(Executors
					.newCachedThreadPool());
		}
	}

	class MenuTypeTask extends AsyncTask<Void, Void, List<MenuType>> {
		@Override
		protected List<MenuType> doInBackground(Void... arg0) {
			List<MenuType> menuTypes = null;
			// Any failure yields null, which setMenuType turns into the empty panel.
			try {
				menuTypes = menuTypeDBManager
						.getMenuTypes(MenuTypeActivity.this);
			} catch (Exception e) {
			}
			return menuTypes;
		}

		@Override
		protected void onPostExecute(List<MenuType> result) {
			setMenuType(result);
			super.onPostExecute(result);
		}
	}

	private void setMenuType(List<MenuType> menuTypes) {
		// A null or empty type list shows the empty panel, and tapping it retries the whole load.
		if (menuTypes != null && menuTypes.size() > 0) {
			emptyDialog.setVisibility(View.GONE);
			menuTypeAdapter = new MenuTypeAdapter(this, menuTypeListView, menuTypes);
			initMenu();
			// Shown menus span all types, since getShowMenus takes no parent id, so they reload
			// only with the types and not on each type tap.
			initShowMenu();
		} else {
			emptyDialog.setVisibility(View.VISIBLE);
		}
	}

	private void initMenu() {
		if (menuTypeAdapter != null) {
			MenuType menuType = menuTypeAdapter.getSelectedMenuType();
			if (menuType != null) {
				parentId = menuType.getId();
				if (menuTask != null) {
					menuTask.cancel(true);
				}
				menuTask = new MenuTask();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					menuTask.execute();
				} else {
					menuTask.executeOnExecutor(Executors
							.newCachedThreadPool());
				}
			}
		}
	}

	class MenuTask extends AsyncTask<Void, Void, List<Menu>> {
		@Override
		protected List<Menu> doInBackground(Void... arg0) {
			List<Menu> menus = null;
			try {
				menus = menuDBManager
						.getParentMenus(MenuTypeActivity.this, parentId + "");
			} catch (Exception e) {
			}
			return menus;
		}

		@Override
		protected void onPostExecute(List<Menu> result) {
			setMenu(result);
			super.onPostExecute(result);
		}
	}

	private void setMenu(List<Menu> menus) {
		// A null result from a failed load keeps the current adapter, which may have been cleared
		// by a type tap.
		if (menus != null) {
			menuAdapter = new MenuAdapter(this, menus);
			menuGridView.setAdapter(menuAdapter);
		}
	}

	private void initShowMenu() {
		if (menuShowTask != null) {
			menuShowTask.cancel(true);
		}
		menuShowTask = new MenuShowTask();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			menuShowTask.execute();
		} else {
			menuShowTask.executeOnExecutor(Executors
					.newCachedThreadPool());
		}
	}

	class MenuShowTask extends AsyncTask<Void, Void, List<Menu>> {
		@Override
		protected List<Menu> doInBackground(Void... arg0) {
			List<Menu> menus = null;
			try {
				menus = menuDBManager.getShowMenus(MenuTypeActivity.this);
			} catch (Exception e) {
			}
			return menus;
		}

		@Override
		protected void onPostExecute(List<Menu> result) {
			// A failed load leaves the shown grid without a new adapter, and its taps and drags do
			// nothing.
			if (result != null) {
				menuShowAdapter = new MenuShowAdapter(MenuTypeActivity.this, result);
				menuShowAdapter.setOnOrderListener(new MenuShowAdapter.OnOrderListener() {
					@Override
					public void onOrder(int fromPos, int toPos) {
						// Every shown menu is renumbered to its position, so the stored order
						// follows the new positions even where hides or hidden menus left gaps.
						if (menuShowAdapter != null && fromPos != toPos) {
							// After dragging the first of three items to the end, the items in
							// their new order get nums 0, 1 and 2.
							for (int i = 0; i < menuShowAdapter.getCount(); i++) {
								Menu menu = menuShowAdapter.getMenu(i);
								if (menu != null) {
									menu.setNum(i);
									if (menuDBManager.isExist(MenuTypeActivity.this, "" + menu.getId())) {
										menuDBManager.updateMenu(MenuTypeActivity.this, menu);
										setResult(RESULT_OK);
									} else {
										menuDBManager.addMenu(MenuTypeActivity.this, menu);
									}
								}
							}
						}
					}
				});
				menuShowGridView.setAdapter(menuShowAdapter);
			}
			super.onPostExecute(result);
		}
	}

}
