/*
 * Shows a pull-to-refresh list of recipes found for a keyword and pages through them. refresh, the
 * pull gesture and the load-more gesture all reach loadCook, which checks the network and starts a
 * CookTask. The task records the keyword in the search history, downloads one page of JSON from
 * the remote search service and wraps each parsed Cook in a CookSocial. onPostExecute then merges
 * these into the adapter and updates the empty view and the indicators. The adapter's init flag
 * decides whether a request is for page 1 with the list replaced or for the next page appended. A
 * tapped row opens CookActivity for that recipe. The keyword must be set before refresh.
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
import com.dalvevia.cook.Keyword;
import com.dalvevia.cook.SearchType;
import com.dalvevia.cook.database.KeywordDBManager;
import com.dalvevia.cook.response.CookListResponse;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.SocialType;
import com.dalvevia.social.user.User;
import com.dalvevia.view.refresh.RefreshListView;
import com.dalvevia.view.refresh.RefreshListViewLayout;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SearchAdapterView extends LinearLayout {

	private Context context;
	
	public SearchAdapterView(Context context) {
		super(context);
		this.init(context);
	}

	public SearchAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public SearchAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SearchAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.view_list, null);
		
		emptyDialog = (RelativeLayout) v.findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		
		refreshListViewLayout = (RefreshListViewLayout) v.findViewById(R.id.pull_refresh_listview);

        // 不允许加载更多
        refreshListViewLayout.setColorSchemeResources(R.color.holo_green_dark, R.color.holo_green_light, R.color.holo_blue_dark, R.color.holo_blue_light);
        // Load-more is enabled only in onPostExecute, once the adapter holds at least one recipe.
        refreshListViewLayout.setCanLoading(false);

        refreshListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

          @Override public void onRefresh() {
          	// Pull-to-refresh sets the init flag, so the task asks for page 1 and clears the list
          	// when it returns.
          	cookAdapter.setInit(true);
            loadCook();
          }
        });

        refreshListViewLayout.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {

          @Override public void onLoad() {
            loadCook();
          }
        });

        refreshListView = (RefreshListView) v.findViewById(R.id.list);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          	// The recipe id goes to CookActivity as the "id" extra; a row with no recipe is
          	// ignored.
          	Cook cook = cookAdapter.getCook(arg2);
          	if(cook != null){
				Intent intent = new Intent(context, CookActivity.class);
				intent.putExtra("id", cook.getId());
				context.startActivity(intent);
          	}
          }
        });
        
        // The context must be an Activity, since CookAdapter receives it cast.
        cookAdapter = new CookAdapter((Activity) context, refreshListView);
        
        addView(v);
	}
	
	private CookAdapter cookAdapter;

	private RefreshListView refreshListView;
	private RefreshListViewLayout refreshListViewLayout;

	private RelativeLayout emptyDialog;


	private boolean isInit = false;
	
	/**
	 * The init flag has to be set before loadCook, because the background task reads it to choose
	 * page 1.
	 */
	public void refresh() {
		if (isInit) {
			refreshListViewLayout.setRefreshing(true);
			// 一定要放在刷新之前
			cookAdapter.setInit(true);
			loadCook();
		} else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					isInit = true;
					refreshListViewLayout.setRefreshing(true);
					// 一定要放在刷新之前
					cookAdapter.setInit(true);
					loadCook();
				}
			});
		}
	}

	private CookTask cookTask;

	private void loadCook() {
		if (ConfigManager.isNetWork(context)) {
			emptyDialog.setVisibility(RelativeLayout.GONE);
			// A cancelled task has its result routed to onCancelled instead of onPostExecute, so
			// only the newest request updates the list.
			if (cookTask != null) {
				cookTask.cancel(true);
			}
			cookTask = new CookTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				cookTask.execute();
			} else {
				cookTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			// When offline, the empty view shows only if the list is empty; the indicators are
			// stopped so the spinner does not keep turning.
			if (cookAdapter.getCount() <= 0) {
				emptyDialog.setVisibility(RelativeLayout.VISIBLE);
			} else {
				emptyDialog.setVisibility(RelativeLayout.GONE);
			}
			ToastDialog.show(context, getResources().getString(R.string.net_failed), Toast.LENGTH_SHORT);
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
		}
	}
	
	private SearchType searchType = SearchType.Default;

	public SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}
	
	/**
	 * A null keyword makes URLEncoder.encode throw inside the task, which ends as a null result
	 * and a network-failure toast.
	 */
	private String keyword;
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	private KeywordDBManager keywordDBManager = new KeywordDBManager();
	
	class CookTask extends AsyncTask<Void, Integer, List<CookSocial>> {

		@Override
		protected List<CookSocial> doInBackground(Void... arg0) {
			try{
				// The old entry is removed before the new one is added, so each keyword appears
				// once per type; history errors never stop the search.
				keywordDBManager.deleteKeyword(context, keyword, SocialType.Cook.name());
				Keyword key = new Keyword();
				key.setType(SocialType.Cook.name());
				key.setKeyword(keyword);
				keywordDBManager.addKeyword(context, key);
			}catch(Exception ex){
			}
			List<CookSocial> cookSocials;
			try {
				cookSocials = new ArrayList<CookSocial>();
				String page;
				if(cookAdapter.isInit()){
					page = "1";
				}else{
					// Example: with init true the page is "1"; with init false and page 4 loaded
					// it is "5".
					page = "" + (cookAdapter.getPage() + 1);
				}
				String p = "";
				try{
					p = URLEncoder.encode(ConfigManager.encrypt(keyword + "," + page), "utf-8");
				}catch(Exception ex){
				}
				User user = User.getUser();
				String url = "https://www.recipes-api.example/CookBookService.svc/getSearchCooks?key=" + URLEncoder.encode(keyword, "utf-8") + "&searchType=" + URLEncoder.encode(searchType.name(), "utf-8") + "&page=" + page + "&uid=" + URLEncoder.encode(user.getUid(),"utf-8") + "&userType=" + URLEncoder.encode(user.getType(),"utf-8") + "&userName=" + URLEncoder.encode(user.getName(),"utf-8") + "&userLogo=" + URLEncoder.encode(user.getLogo(),"utf-8") + "&isMale=" + user.isMale() + "&p=" + p;
				CharSequence content = HttpHelper.downloadViaHttp(url, HttpHelper.ContentType.JSON);
				if(content != null && content.length() > 0){
					Gson gson = new Gson();
					CookListResponse response = gson.fromJson(content.toString(), CookListResponse.class);
					if(response != null){
						List<Cook> cooks = response.getCooks();
						// Null entries are skipped; a null or empty list leaves the result empty,
						// which onPostExecute reports as load finished.
						if(cooks != null && cooks.size() > 0){
							for(int i = 0; i < cooks.size(); i++){
								if(cooks.get(i) != null){
									CookSocial cookSocial = new CookSocial();
									cookSocial.setCook(cooks.get(i));
									cookSocials.add(cookSocial);
								}
							}
						}
					}
				} else {
					// An empty body is treated as a failed request, which shows the
					// network-failure toast.
					cookSocials = null;
				}
				
			} catch (Exception e) {
				cookSocials = null;
			}
			return cookSocials;
		}

		@Override
		protected void onPostExecute(List<CookSocial> cookSocials) {
			if (cookSocials != null) {
				// A first page replaces the list even when it is empty, so no recipes of an
				// earlier search stay.
				if (cookAdapter.isInit()) {
					cookAdapter.clear();
				}
				if (cookSocials.size() > 0) {
					cookAdapter.addItems(cookSocials);
				} else {
					ToastDialog.show(context, context.getString(R.string.load_finished), Toast.LENGTH_SHORT);
				}
			} else {
				ToastDialog.show(context, context.getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}
			// The init flag is cleared only when recipes are listed, so an empty first page keeps
			// later requests at page 1.
			if (cookAdapter.getCount() > 0) {
				cookAdapter.setInit(false);
				refreshListViewLayout.setCanLoading(true);
			}
			 if (cookAdapter.getCount() <= 0) {
		        emptyDialog.setVisibility(RelativeLayout.VISIBLE);
			      }
			// Both indicators are stopped on every outcome, failures included.
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
			super.onPostExecute(cookSocials);
		}
	}
}
