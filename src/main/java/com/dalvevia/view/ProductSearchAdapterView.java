/*
 * Shows a pull-to-refresh list of products found for a keyword and pages through them. refresh,
 * the pull gesture and the load-more gesture all reach loadProduct, which checks the network and
 * starts a ProductTask. The task saves the keyword in the search history, fetches one page of JSON
 * from the remote search service and parses it. onPostExecute then merges the result into the
 * adapter and updates the empty view and both progress indicators. The adapter's init flag is the
 * shared state: true means fetch page 1 and replace the list, false means fetch the next page and
 * append. setKeyword, and setSearchType if needed, must be called before refresh.
 */
package com.dalvevia.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

import com.dalvevia.R;
import com.dalvevia.adapter.TaoBaoProductAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Keyword;
import com.dalvevia.cook.Product;
import com.dalvevia.cook.SearchType;
import com.dalvevia.cook.database.KeywordDBManager;
import com.dalvevia.cook.product.TaoBaoManager;
import com.dalvevia.cook.response.ProductListResponse;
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

public class ProductSearchAdapterView extends LinearLayout {

	private Context context;
	
	private TaoBaoManager taoBaoManager;
	public ProductSearchAdapterView(Context context) {
		super(context);
		this.init(context);
	}

	public ProductSearchAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public ProductSearchAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ProductSearchAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.init(context);
	}
	
	private void init(Context context) {
		// The context must be an Activity, since it is cast here for TaoBaoManager.
		this.taoBaoManager = new TaoBaoManager((Activity) context);
		this.context = context;
		View v = LayoutInflater.from(context).inflate(R.layout.view_list, null);
		
		// The empty view appears when the list has no items; tapping it starts a full refresh.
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
        // Load-more stays off until onPostExecute sees at least one item in the adapter.
        refreshListViewLayout.setCanLoading(false);

        refreshListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

          @Override public void onRefresh() {
          	taoBaoProductAdapter.setInit(true);
            loadProduct();
          }
        });

        refreshListViewLayout.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {

          @Override public void onLoad() {
            // The init flag is left unchanged, so the task asks for the page after the adapter's
            // current one and appends it.
            loadProduct();
          }
        });

        refreshListView = (RefreshListView) v.findViewById(R.id.list);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

          @Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
          	Product product = taoBaoProductAdapter.getProduct(arg2);
            	if(product != null){
                	taoBaoManager.showProductDetail(product);
            	}
          }
        });
        
        taoBaoProductAdapter = new TaoBaoProductAdapter(context, refreshListView);
        
        addView(v);
	}

	private TaoBaoProductAdapter taoBaoProductAdapter;

	private RefreshListView refreshListView;
	private RefreshListViewLayout refreshListViewLayout;

	private RelativeLayout emptyDialog;


	/**
	 * Only the first refresh is posted to a Handler; the flag is set when that runnable runs, so
	 * later calls load straight away.
	 */
	private boolean isInit = false;
	
	public void refresh() {
		if (isInit) {
			refreshListViewLayout.setRefreshing(true);
			// 一定要放在刷新之前
			taoBaoProductAdapter.setInit(true);
			loadProduct();
		} else {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					isInit = true;
					refreshListViewLayout.setRefreshing(true);
					// 一定要放在刷新之前
					taoBaoProductAdapter.setInit(true);
					loadProduct();
				}
			});
		}
	}

	private ProductTask productTask;

	private void loadProduct() {
		if (ConfigManager.isNetWork(context)) {
			emptyDialog.setVisibility(RelativeLayout.GONE);
			// Cancelling the running task keeps its result from reaching onPostExecute, since
			// AsyncTask calls onCancelled instead, so an older page is not merged after a newer
			// request.
			if (productTask != null) {
				productTask.cancel(true);
			}
			productTask = new ProductTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				productTask.execute();
			} else {
				productTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		} else {
			// When offline, the empty view shows only if nothing is listed, and both indicators
			// are stopped so no spinner stays on.
			if (taoBaoProductAdapter.getCount() <= 0) {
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
	 * Must be set before loading: a null keyword makes URLEncoder.encode throw, which the task
	 * turns into a null result and a network-failure toast.
	 */
	private String keyword;
	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	private KeywordDBManager keywordDBManager = new KeywordDBManager();
	
	class ProductTask extends AsyncTask<Void, Integer, List<Product>> {

		@Override
		protected List<Product> doInBackground(Void... arg0) {
				try{
					// Deleting before adding keeps a single history entry per keyword and type;
					// any failure here is ignored so the search still runs.
					keywordDBManager.deleteKeyword(context, keyword, SocialType.Product.name());
					Keyword key = new Keyword();
					key.setType(SocialType.Product.name());
					key.setKeyword(keyword);
					keywordDBManager.addKeyword(context, key);
				}catch(Exception ex){
				}
				List<Product> products;
				try {
					products = new ArrayList<Product>();
					String page;
					// Example: with init false and page 2 already loaded, page becomes "3".
					if(taoBaoProductAdapter.isInit()){
						page = "1";
					}else{
						page = "" + (taoBaoProductAdapter.getPage() + 1);
					}
					String p = "";
					try{
						// Stays an empty string if encryption or encoding fails, and the request
						// is still sent.
						p = URLEncoder.encode(ConfigManager.encrypt(keyword + "," + page), "utf-8");
					}catch(Exception ex){
					}
					User user = User.getUser();
					String url = "https://www.recipes-api.example/CookBookService.svc/getSearchProducts?key=" + URLEncoder.encode(keyword, "utf-8") + "&searchType=" + URLEncoder.encode(searchType.name(), "utf-8") + "&page=" + page + "&uid=" + URLEncoder.encode(user.getUid(),"utf-8") + "&userType=" + URLEncoder.encode(user.getType(),"utf-8") + "&userName=" + URLEncoder.encode(user.getName(),"utf-8") + "&userLogo=" + URLEncoder.encode(user.getLogo(),"utf-8") + "&isMale=" + user.isMale() + "&p=" + p;
					CharSequence content = HttpHelper.downloadViaHttp(url, HttpHelper.ContentType.JSON);
					// A null or empty body counts as failure; a parsed response replaces the empty
					// list with its own product list.
					if(content != null && content.length() > 0){
						Gson gson = new Gson();
						ProductListResponse response = gson.fromJson(content.toString(), ProductListResponse.class);
						if(response != null){
							products = response.getProducts();
						}
					} else {
						products = null;
					}
					
				} catch (Exception e) {
					products = null;
				}
			return products;
		}

		@Override
		protected void onPostExecute(List<Product> products) {
			// null means no usable result came back; an empty list means the search has no more
			// results.
			if (products != null) {
				// A first page replaces the list even when it is empty, so no products of an
				// earlier search stay.
				if (taoBaoProductAdapter.isInit()) {
					taoBaoProductAdapter.clear();
				}
				if (products.size() > 0) {
					taoBaoProductAdapter.addItems(products);
				} else {
					ToastDialog.show(context, context.getString(R.string.load_finished), Toast.LENGTH_SHORT);
				}
			} else {
				ToastDialog.show(context, context.getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}
			// The init flag is cleared only after items arrive, so an empty first page keeps the
			// next request at page 1.
			if (taoBaoProductAdapter.getCount() > 0) {
				taoBaoProductAdapter.setInit(false);
				refreshListViewLayout.setCanLoading(true);
			}
			 if (taoBaoProductAdapter.getCount() <= 0) {
		        emptyDialog.setVisibility(RelativeLayout.VISIBLE);
			      }
			// Both indicators are stopped on every outcome, failures included.
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
			super.onPostExecute(products);
		}
	}
}
