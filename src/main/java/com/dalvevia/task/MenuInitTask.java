/*
 * Keeps the local menu-type and menu tables in step with the remote cookbook service and tells
 * registered listeners when a sync attempt ends. One shared instance is kept. Its loadMenus starts
 * a background MenuVersionTask, or notifies listeners at once when there is no network. The task
 * fetches a settings object, then refreshes menu types and then menus. It rewrites each table only
 * when that table is empty or the server's version number is higher than the stored one. The
 * isRunning flag is set before the task starts and cleared after listeners are notified, so at
 * most one sync runs per instance.
 */
package com.dalvevia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.MenuType;
import com.dalvevia.cook.Setting;
import com.dalvevia.cook.database.MenuDBManager;
import com.dalvevia.cook.database.MenuTypeDBManager;
import com.dalvevia.cook.response.MenuListResponse;
import com.dalvevia.cook.response.MenuTypeListResponse;
import com.dalvevia.http.HttpHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MenuInitTask{

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static MenuInitTask menuTask = null;
	private Context context;
	
	private List<OnMenuListener> onMenuListeners = new ArrayList<OnMenuListener>();
	private boolean isRunning = false;
	
	MenuInitTask(Context context){
		this.context = context;
	}
	
	/**
	 * Later calls ignore their context argument and return the instance built with the first one,
	 * so callers should pass a long-lived context.
	 */
	public static MenuInitTask getInstance(Context context){
		if(null == menuTask)
			menuTask = new MenuInitTask(context);
		return menuTask;
	}

	/**
	 * Null listeners and listeners already registered are ignored, so each listener is notified
	 * once per event.
	 */
	public void addOnMenuListeners(OnMenuListener onMenuListener) {
		if (onMenuListener != null && !onMenuListeners.contains(onMenuListener))
			onMenuListeners.add(onMenuListener);
	}

	public void removeOnMenuListeners(OnMenuListener onMenuListener) {
		if (onMenuListener != null && onMenuListeners.contains(onMenuListener))
			onMenuListeners.remove(onMenuListener);
	}
	
	/**
	 * Calls made while a sync is in progress do nothing, and those callers get no separate
	 * notification. Without a network, listeners are told straight away so their UI can read
	 * whatever data is already stored locally.
	 */
	public void loadMenus(){		
		if(!isRunning){
			if(ConfigManager.isNetWork(context)){
				isRunning = true;
				MenuVersionTask menuVersionTask = new MenuVersionTask();
				// Below Honeycomb, execute already runs tasks in parallel. From Honeycomb on it
				// would queue behind other AsyncTasks on the shared serial executor, so a fresh
				// cached pool is used instead.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					menuVersionTask.execute();
				} else {
					menuVersionTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}else{			
				sendEvents();
			}
		}
	}

	/**
	 * Calls each listener's LoadMenu in registration order. It runs on the main thread, either
	 * directly from loadMenus or from onPostExecute.
	 */
	private void sendEvents() {
		if (onMenuListeners != null) {
			for (int i = 0; i < onMenuListeners.size(); i++) {
				OnMenuListener onMenuListener = onMenuListeners.get(i);
				if (onMenuListener != null)
					onMenuListener.LoadMenu();
			}
		}
	}
	
	class MenuVersionTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Each stage has its own try block, so a failed settings download or menu-type update
			// still lets the next stage run.
			try{
				String settingUrl = "http://www.cookbook-service.example/CookBookService.svc/getSetting";
				MenuDBManager menuDBManager = new MenuDBManager();
				MenuTypeDBManager menuTypeDBManager = new MenuTypeDBManager();
				Gson gson = new Gson();
				// Remains null if the settings request fails or returns nothing. Tables are then
				// refreshed only when empty, and stored versions are left unchanged.
				Setting setting = null;
				try {
					CharSequence seting = HttpHelper.downloadViaHttp(settingUrl, HttpHelper.ContentType.JSON);
					if(seting != null && seting.length() > 0){
						setting = gson.fromJson(seting.toString(), Setting.class);
					}
				} catch (Exception e) {
				}
				try {
					// Example: with a stored version of 3, a server menuTypeVersion of 4 triggers
					// a reload, while 3 does not, unless the table is empty.
					if (menuTypeDBManager.isEmpty(context) || (setting != null && setting.menuTypeVersion > ConfigManager.getMenuTypeVersion(context))) {
						String url = "http://www.cookbook-service.example/CookBookService.svc/getMenuTypes";
						CharSequence json = HttpHelper.downloadViaHttp(url, HttpHelper.ContentType.JSON);
						if(json != null && json.length() > 0){
							MenuTypeListResponse response = gson.fromJson(json.toString(), MenuTypeListResponse.class);
							if (response != null) {
								List<MenuType> menuTypes = response.getMenuTypes();
								if (menuTypes != null && menuTypes.size() > 0) {
									// The table is cleared only after a non-empty list has parsed,
									// so an empty or failed response keeps the old rows. The
									// isExist check then skips any repeated id within the same
									// response.
									menuTypeDBManager.clearMenuTypes(context);
									for (int i = 0; i < menuTypes.size(); i++) {
										MenuType menuType = menuTypes.get(i);
										if (menuType != null && !menuTypeDBManager.isExist(context,menuType.getId() + ""))
											menuTypeDBManager.addMenuType(context, menuType);
									}
									// The version is saved only after the rows are written, so a
									// failure part-way through leads to another reload on the next
									// sync.
									if(setting != null)
										ConfigManager.setMenuTypeVersion(context, setting.menuTypeVersion);
								}
							}
						}
					}
				} catch (Exception e) {
				}
				
				try {
					// Same rule as for menu types: reload when the table is empty or the server's
					// menuVersion is higher than the stored one.
					if (menuDBManager.isEmpty(context) || (setting != null && setting.menuVersion > ConfigManager.getMenuVersion(context))) {
						String url = "http://www.cookbook-service.example/CookBookService.svc/getMenus";
						CharSequence json = HttpHelper.downloadViaHttp(url, HttpHelper.ContentType.JSON);
						if(json != null && json.length() > 0){
							MenuListResponse response = gson.fromJson(json.toString(), MenuListResponse.class);
							if (response != null) {
								List<Menu> _menus = response.getMenus();
								if (_menus != null && _menus.size() > 0) {
									menuDBManager.clearMenus(context);
									for (int i = 0; i < _menus.size(); i++) {
										Menu menu = _menus.get(i);
										if (menu != null && !menuDBManager.isExist(context,menu.getId() + ""))
											menuDBManager.addMenu(context, menu);
									}
									if(setting != null)
										ConfigManager.setMenuVersion(context, setting.menuVersion);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}catch(Exception e){
				return 1;
			}
			// The result is always 1 and onPostExecute does not inspect it, so listeners cannot
			// tell success from failure.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Listeners are notified before isRunning is cleared, so a loadMenus call made from
			// inside LoadMenu is ignored.
			sendEvents();
			isRunning = false;
			super.onPostExecute(result);
		}		
	}
	
	public interface OnMenuListener {
		public void LoadMenu();
	}
}
