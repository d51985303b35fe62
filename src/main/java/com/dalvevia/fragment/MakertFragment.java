/*
 * Shows a grid of markets and a paged grid of hot products, each filled by a background task that
 * downloads JSON with HttpHelper and parses it with Gson. onCreateView must run first to create
 * the views, the adapters and the manager. onActivityCreated then schedules one refresh after the
 * first layout. Pull-to-refresh reloads both lists from page one, and load-more fetches the next
 * product page. The product adapter's init flag is shared state: it picks the page to request and
 * whether new products replace or extend the list. The empty dialog appears only when neither list
 * holds any items.
 */
package com.dalvevia.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalvevia.ProductKeywordActivity;
import com.dalvevia.ProductSearchActivity;
import com.dalvevia.R;
import com.dalvevia.adapter.MakertAdapter;
import com.dalvevia.adapter.ProductAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Makert;
import com.dalvevia.cook.Product;
import com.dalvevia.cook.product.TaoBaoManager;
import com.dalvevia.cook.response.MakertListResponse;
import com.dalvevia.cook.response.ProductListResponse;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.view.FillGridView;
import com.dalvevia.view.ToastDialog;
import com.dalvevia.view.refresh.RefreshScrollViewLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MakertFragment extends Fragment {

	private FillGridView makertGridView;
	private FillGridView productGridView;
	private MakertTask makertTask;
	private ProductTask productTask;
	private RelativeLayout search;
	private RelativeLayout emptyDialog;
	private RefreshScrollViewLayout refreshScrollViewLayout;
	private MakertAdapter makertAdapter;
	private ProductAdapter productAdapter;
	private Button cart;
	private Button order;
	private TaoBaoManager taoBaoManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_makert, container, false);

		makertGridView = (FillGridView) view.findViewById(R.id.makerts);
		makertGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Checking isAdded first means getActivity() is not null when the Intent is built.
				if (MakertFragment.this.isAdded()) {
					if (makertAdapter != null) {
						Makert makert = makertAdapter.getMakert(position);
						// Only a market with a non-empty name starts a search, and that name is
						// passed as the "keyword" extra.
						if (makert != null && makert.getName() != null
								&& makert.getName().length() > 0) {

							Intent intent = new Intent(getActivity(),
									ProductSearchActivity.class);
							intent.putExtra("keyword", makert.getName());
							startActivity(intent);
						}
					}
				}
			}
		});

		productGridView = (FillGridView) view.findViewById(R.id.products);
		productGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (MakertFragment.this.isAdded()) {
							if (productAdapter != null) {

								final Product product = productAdapter
										.getProduct(position);

								if (product != null) {
									taoBaoManager.showProductDetail(product);
								}
							}
						}
					}
				});

		// The product adapter is created here. init() creates it again only if it is still null.
		if (isAdded()) {
			productAdapter = new ProductAdapter(getActivity(), productGridView);
			taoBaoManager = new TaoBaoManager(getActivity());
		}

		cart = (Button) view.findViewById(R.id.cart);
		cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taoBaoManager.showMyCarts();
			}
		});
		order = (Button) view.findViewById(R.id.order);
		order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				taoBaoManager.showMyOrders();
			}
		});

		refreshScrollViewLayout = (RefreshScrollViewLayout) view
				.findViewById(R.id.pull_refresh_scrollview);
		refreshScrollViewLayout.setColorSchemeResources(R.color.holo_green_dark,
				R.color.holo_green_light, R.color.holo_blue_dark,
				R.color.holo_blue_light);
		refreshScrollViewLayout
				.setLoadingLayout((LinearLayout) view.findViewById(R.id.loading));
		refreshScrollViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Setting init to true makes the next ProductTask request page 1 and clear the
				// adapter before adding the new results.
				productAdapter.setInit(true);
				loadProduct();
				loadMakerts();
			}
		});
		refreshScrollViewLayout.setOnLoadListener(new RefreshScrollViewLayout.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more leaves the init flag as it is, so after a first successful load this
				// requests the page after the adapter's current page.
				loadProduct();
			}
		});

		emptyDialog = (RelativeLayout) view.findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		search = (RelativeLayout) view.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(),
						ProductKeywordActivity.class);
				startActivity(i);
			}
		});

		return view;
	}

	/**
	 * Hides the empty dialog and shows the spinner before both loads start. The spinner is cleared
	 * by ProductTask's onPostExecute, or at once by loadProduct when there is no network.
	 */
	public void refresh() {

		emptyDialog.setVisibility(View.GONE);
		refreshScrollViewLayout.setRefreshing(true);
		productAdapter.setInit(true);
		loadProduct();
		loadMakerts();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (isAdded()) {
			init();
		}
	}

	/**
	 * Runs from onActivityCreated, after onCreateView has set up the layout fields used here.
	 */
	private void init() {
		if (isAdded()) {

			if (productAdapter == null) {
				productAdapter = new ProductAdapter(getActivity(),
						productGridView);
			}

			// Delays the first refresh until the view tree has been laid out once. The listener
			// removes itself, so the refresh runs only on that first layout.
			refreshScrollViewLayout.getViewTreeObserver()
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@SuppressWarnings("deprecation")
						@SuppressLint("NewApi")
						@Override
						public void onGlobalLayout() {

							// The removeOnGlobalLayoutListener name exists only from API 16 (Jelly
							// Bean). Older devices need the deprecated
							// removeGlobalOnLayoutListener.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

								refreshScrollViewLayout.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

							} else {

								refreshScrollViewLayout.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}

							refresh();
						}
					});
		}
	}

	@SuppressLint("NewApi")
	private void loadMakerts() {
		if (isAdded()) {
			if (ConfigManager.isNetWork(getActivity())) {

				// A cancelled AsyncTask does not get onPostExecute, so a slower earlier request
				// cannot overwrite the adapter after a newer one starts.
				if (makertTask != null) {
					makertTask.cancel(true);
				}

				makertTask = new MakertTask();
				// From Honeycomb on, execute() runs tasks one at a time. Passing a thread pool
				// lets the market and product downloads run at the same time.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					makertTask.execute();
				} else {
					makertTask.executeOnExecutor(Executors.newCachedThreadPool());
				}

			} else {

				// When offline, the empty dialog is shown only if neither adapter has items, so
				// data already on screen stays visible.
				if (productAdapter.getCount() <= 0
						&& (makertAdapter == null || makertAdapter
								.getCount() <= 0)) {
					emptyDialog.setVisibility(View.VISIBLE);
				} else {
					emptyDialog.setVisibility(View.GONE);
				}

				// 提示
				ToastDialog.show(getActivity(),
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Unlike loadMakerts, this also stops the refresh and load-more indicators when offline. Those
	 * indicators are otherwise cleared only when a product task finishes.
	 */
	@SuppressLint("NewApi")
	private void loadProduct() {
		if (isAdded()) {
			if (ConfigManager.isNetWork(getActivity())) {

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

				if (productAdapter.getCount() <= 0
						&& (makertAdapter == null || makertAdapter
								.getCount() <= 0)) {
					emptyDialog.setVisibility(View.VISIBLE);
				} else {
					emptyDialog.setVisibility(View.GONE);
				}

				// 提示
				ToastDialog.show(getActivity(),
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT);

				// 停止刷新和载入
				refreshScrollViewLayout.setRefreshing(false);
				refreshScrollViewLayout.setLoading(false);
			}
		}
	}

	/**
	 * Downloads one page of products in the background and merges it into productAdapter on the UI
	 * thread.
	 */
	class ProductTask extends AsyncTask<Void, Integer, List<Product>> {

		@Override
		protected List<Product> doInBackground(Void... arg0) {

			List<Product> products = null;

			try {

				products = new ArrayList<Product>();

				// 请求地址
				String page;
				// When init is false, the page is the adapter's page plus one. For example,
				// getPage() returning 2 gives 2 + 1 = 3, then "3", because the numbers are added
				// before the string concatenation.
				if (productAdapter.isInit()) {
					page = "1";
				} else {
					page = productAdapter.getPage() + 1 + "";
				}
				String urlString = "http://www.cookbook.example/CookBookService.svc/getHotProducts"
						+ "?page=" + page;
				// An empty or null response leaves products as the empty list. onPostExecute
				// treats that as "load finished", not as a failure.
				CharSequence result = HttpHelper.downloadViaHttp(urlString,
						HttpHelper.ContentType.JSON);

				// 请求结果不为空
				if (result != null && result.length() > 0) {

					Gson gson = new Gson();
					ProductListResponse response = gson.fromJson(
							result.toString(), ProductListResponse.class);
					if (response != null) {
						products = response.getProducts();
					}
				}
			} catch (Exception e) {
				// Any exception during the download or parsing becomes null, which onPostExecute
				// reports as a network failure.
				products = null;
			}

			return products;
		}

		@Override
		protected void onPostExecute(List<Product> results) {

			if (MakertFragment.this.isAdded()) {

				// A null results list is also returned when the parsed response has no product
				// list.
				if (results != null) {

					if (results.size() > 0) {

						// The adapter is cleared only for an init load, so a refresh replaces the
						// list and a load-more appends to it.
						if (productAdapter.isInit()) {
							productAdapter.clear();
						}

						productAdapter.addItems(results);

					} else {

						// 提示
						ToastDialog.show(
								MakertFragment.this.getActivity(),
								MakertFragment.this.getActivity().getString(
										R.string.load_finished),
								Toast.LENGTH_SHORT);
					}

				} else {

					// 提示
					ToastDialog.show(
							MakertFragment.this.getActivity(),
							MakertFragment.this.getActivity().getString(
									R.string.net_failed), Toast.LENGTH_SHORT);
				}

				// Once the adapter holds products, later load-more calls ask for the next page,
				// and the layout's loading is enabled.
				if (productAdapter.getCount() > 0) {
					productAdapter.setInit(false);
					refreshScrollViewLayout.setCanLoading(true);
				}

				// This only shows the empty dialog and never hides it; refresh() hides it before a
				// reload.
				if (productAdapter.getCount() <= 0
						&& (makertAdapter == null || makertAdapter.getCount() <= 0)) {
					emptyDialog.setVisibility(View.VISIBLE);
				}

				// 停止刷新和载入
				refreshScrollViewLayout.setRefreshing(false);
				refreshScrollViewLayout.setLoading(false);
			}

			super.onPostExecute(results);
		}
	}

	/**
	 * Fetches the full market list in one request, with no paging.
	 */
	class MakertTask extends AsyncTask<Void, Integer, List<Makert>> {

		@Override
		protected List<Makert> doInBackground(Void... arg0) {

			List<Makert> makerts = null;

			try {

				// An empty response leaves this as an empty list, which produces a market adapter
				// with no items.
				makerts = new ArrayList<Makert>();

				// 请求地址
				String urlString = "http://www.cookbook.example/CookBookService.svc/getMakerts";
				CharSequence result = HttpHelper.downloadViaHttp(urlString,
						HttpHelper.ContentType.JSON);

				// 请求结果不为空
				if (result != null && result.length() > 0) {

					Gson gson = new Gson();
					MakertListResponse response = gson.fromJson(
							result.toString(), MakertListResponse.class);
					if (response != null) {
						makerts = response.getMakerts();
					}
				}
			} catch (Exception e) {
				makerts = null;
			}

			return makerts;
		}

		@Override
		protected void onPostExecute(List<Makert> results) {

			if (MakertFragment.this.isAdded()) {

				if (results != null) {

					// Each success replaces the market adapter with a new one, so markets are
					// never appended. A failure keeps the previous adapter and its items.
					makertAdapter = new MakertAdapter(getActivity(), results);
					makertGridView.setAdapter(makertAdapter);

				} else {

					// 提示
					ToastDialog.show(
							MakertFragment.this.getActivity(),
							MakertFragment.this.getActivity().getString(
									R.string.net_failed), Toast.LENGTH_SHORT);
				}

				// This task does not stop the refresh spinner. Only the product task and
				// loadProduct clear it.
				if (productAdapter.getCount() <= 0
						&& (makertAdapter == null || makertAdapter.getCount() <= 0)) {
					emptyDialog.setVisibility(View.VISIBLE);
				}
			}

			super.onPostExecute(results);
		}
	}
}
