/*
 * Shows a paged, pull-to-refresh list of cooks for one Menu, fetched from the cookbook service,
 * and opens CookActivity for a tapped cook. Pull-to-refresh, the empty placeholder and refresh()
 * all reset the adapter to page 1. Load-more requests the page after the adapter's current one.
 * Each load cancels the previous CookTask and starts a new one. Its onPostExecute merges the
 * results into the adapter and turns load-more on once the list holds items. setMenu must be
 * called before the first load.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvevia.CookActivity;
import com.dalvevia.R;
import com.dalvevia.adapter.CookAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Cook;
import com.dalvevia.cook.CookSocial;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.response.CookListResponse;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.user.User;
import com.dalvevia.view.refresh.RefreshListView;
import com.dalvevia.view.refresh.RefreshListViewLayout;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CookAdapterView extends LinearLayout {

	private RefreshListView refreshListView;
	private RefreshListViewLayout refreshListViewLayout;
	private CookAdapter cookAdapter;
	private CookTask cookTask;
	private Context context;
	private RelativeLayout emptyDialog;
	/**
	 * False until the first refresh has run. The first refresh is deferred, and later ones run
	 * immediately.
	 */
	private boolean isInit = false;
	private Menu menu;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CookAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public CookAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CookAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CookAdapterView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.view_list, null);

		// Shown when the list is empty after a load. Tapping it retries through refresh.
		emptyDialog = (RelativeLayout) root.findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});

		refreshListViewLayout = (RefreshListViewLayout) root.findViewById(R.id.pull_refresh_listview);
		refreshListViewLayout.setColorSchemeResources(R.color.holo_green_dark, R.color.holo_green_light, R.color.holo_blue_dark, R.color.holo_blue_light);
		// Load-more stays off until the first load puts items in the adapter.
		// CookTask.onPostExecute enables it.
		refreshListViewLayout.setCanLoading(false);
		refreshListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pulling down switches the adapter into init mode, so the next request asks for
				// page 1 and the results replace the list instead of being appended.
				cookAdapter.setInit(true);
				loadCook();
			}
		});
		refreshListViewLayout.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				loadCook();
			}
		});

		refreshListView = (RefreshListView) root.findViewById(R.id.list);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Cook cook = cookAdapter.getCook(position);
				if (cook != null) {
					Intent intent = new Intent(CookAdapterView.this.context, CookActivity.class);
					intent.putExtra("id", cook.getId());
					CookAdapterView.this.context.startActivity(intent);
				}
			}
		});
		
		// The cast requires this view to be created with an Activity context.
		cookAdapter = new CookAdapter((Activity) context, refreshListView);
		addView(root);
	}	
	
	/**
	 * The first call posts its work to the main thread's queue rather than running it inline, so
	 * the refresh spinner and load start on a later message. Later calls show the spinner and
	 * reload page 1 straight away.
	 */
	public void refresh(){
		if(isInit){
			refreshListViewLayout.setRefreshing(true);
			cookAdapter.setInit(true);
			loadCook();
		}else{
			new Handler().post(new Runnable(){

				@Override
				public void run() {
					isInit = true;
					refreshListViewLayout.setRefreshing(true);
					cookAdapter.setInit(true);
					loadCook();
				}				
			});
		}
	}

	private void loadCook() {
		if (ConfigManager.isNetWork(context)) {
			emptyDialog.setVisibility(View.GONE);
			// Cancelling the previous task means its onPostExecute is skipped, so an older
			// response cannot overwrite the results of a newer one.
			if (cookTask != null)
				cookTask.cancel(true);
			cookTask = new CookTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				cookTask.execute();
			} else {
				cookTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			// Offline, the empty placeholder appears only when nothing is listed. Existing items
			// stay visible, and both spinners are stopped.
			if (cookAdapter.getCount() <= 0)
				emptyDialog.setVisibility(View.VISIBLE);
			else
				emptyDialog.setVisibility(View.GONE);
			ToastDialog.show(context, getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT);
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
		}
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	/**
	 * Downloads one page of cooks for the current menu and wraps each non-null Cook in a
	 * CookSocial. An empty list means the server returned nothing, and null means an exception
	 * occurred.
	 */
	class CookTask extends AsyncTask<Void, Integer, List<CookSocial>> {

		@Override
		protected List<CookSocial> doInBackground(Void... params) {
			List<CookSocial> cookSocials = null;
			try {
				cookSocials = new ArrayList<CookSocial>();
				String url = "http://www.cookbook-service.example/CookBookService.svc/getCooks?menuId=" + menu.getId() + "&page=";
				String page = "";
				// Example: after pages 1 and 2 are loaded, getPage is 2, so load-more requests
				// page 3. A refresh always requests page 1.
				if (cookAdapter.isInit())
					page = "1";
				else
					page = (cookAdapter.getPage() + 1) + "";
				
				// Encrypted "menuId,page" pair sent as the "p" parameter
				String param = "";
				// If encryption or encoding fails, the p parameter is sent empty and the request
				// still goes out.
				try{
					param = URLEncoder.encode(ConfigManager.encrypt(menu.getId() + "," + page), "utf-8");
				}catch(Exception e){
				}
				
				User user = User.getUser();
				url += page + "&uid=" + URLEncoder.encode(user.getUid(), "utf-8") + "&userType=" + URLEncoder.encode(user.getType(), "utf-8") + "&p=" + param;
				CharSequence json = HttpHelper.downloadViaHttp(url, HttpHelper.ContentType.JSON);
				if (json != null && json.length() > 0) {
					Gson gson = new Gson();
					CookListResponse cookListResponse = gson.fromJson(json.toString(), CookListResponse.class);
					if (cookListResponse != null) {
						List<Cook> cooks = cookListResponse.getCooks();
						if (cooks != null && cooks.size() > 0) {
							for (int i = 0; i < cooks.size(); i++) {
								if (cooks.get(i) != null) {
									CookSocial cookSocial = new CookSocial();
									cookSocial.setCook(cooks.get(i));
									cookSocials.add(cookSocial);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception, including a null menu or an encoding error, makes the result
				// null. This is reported as a network failure.
				cookSocials = null;
			}
			return cookSocials;
		}

		@Override
		protected void onPostExecute(List<CookSocial> cookSocials) {
			// A non-empty page replaces the list in init mode and is appended otherwise. An empty
			// page means there is nothing more to load.
			if (cookSocials != null) {
				if (cookSocials.size() > 0) {
					if (cookAdapter.isInit()) {
						cookAdapter.clear();
					}
					cookAdapter.addItems(cookSocials);
				} else
					ToastDialog.show(context, context.getString(R.string.load_finished), Toast.LENGTH_SHORT);
			} else {
				ToastDialog.show(context, context.getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}

			// Init mode ends and load-more is enabled only once the adapter holds items. After a
			// failed first load, the next request still asks for page 1.
			if (cookAdapter.getCount() > 0) {
				cookAdapter.setInit(false);
				refreshListViewLayout.setCanLoading(true);
			}

			if (cookAdapter.getCount() <= 0)
				emptyDialog.setVisibility(View.VISIBLE);

			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
			super.onPostExecute(cookSocials);
		}
	}
}
