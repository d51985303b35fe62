/*
 * Shows one recipe, picked by the "id" intent extra. After the scroll layout's first layout pass,
 * loadCook starts a CookTask that fetches the recipe as JSON along with the current user's
 * details. setCook then fills the title, image, ingredients, steps and action bar, and calls
 * loadCooks for the first page of recommended recipes. Later pages come from the scroll layout's
 * load callback. The cook field is the shared state: it stays null until a fetch succeeds and
 * gates the basket button, the step pager, sharing and recommendations. Tapping a step opens a
 * full-screen ViewPager, which a back press hides before the activity closes.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.ad.AdBorderType;
import com.dalvevia.ad.AdManager;
import com.dalvevia.adapter.CookLinearAdapter;
import com.dalvevia.adapter.IngredientsAdapter;
import com.dalvevia.adapter.PagerAdapter;
import com.dalvevia.adapter.StepsAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Albums;
import com.dalvevia.cook.Basket;
import com.dalvevia.cook.Cook;
import com.dalvevia.cook.CookSocial;
import com.dalvevia.cook.Ingredients;
import com.dalvevia.cook.Steps;
import com.dalvevia.cook.database.BasketDBManager;
import com.dalvevia.cook.response.CookListResponse;
import com.dalvevia.cook.response.CookResponse;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.SocialType;
import com.dalvevia.social.user.User;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ActionBarView;
import com.dalvevia.view.LinearLayoutForListView;
import com.dalvevia.view.StepsAdapterView;
import com.dalvevia.view.ToastDialog;
import com.dalvevia.view.refresh.RefreshScrollViewLayout;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 菜谱详情
 * 
 */
public class CookActivity extends Activity
{
	/**
	 * Read from the "id" extra and 0 when the extra is absent; used for the first request, the
	 * action bar and nothing after setCook.
	 */
	private int cookId;
	/**
	 * Null until the first successful CookTask, and kept after failed refreshes so the empty
	 * dialog appears only when nothing was ever loaded.
	 */
	private Cook cook = null;

	private Button back;
	private ViewGroup ad;
	private AdManager adManager;
	private RefreshScrollViewLayout refreshScrollViewLayout;
	private ViewPager pager;
	/**
	 * Built lazily on the first step tap and then reused, so its pages reflect the steps of the
	 * cook loaded at that moment.
	 */
	private PagerAdapter pagerAdapter;
	private RelativeLayout emptyDialog;
	private Button refresh;
	private LinearLayout loading;
	private Button basket;
	private ImageView album;
	private TextView title;
	private TextView imtro;
	private Button basketArrow;
	private LinearLayoutForListView ingredients;
	private IngredientsAdapter ingredientsAdapter;
	private LinearLayoutForListView steps;
	private StepsAdapter stepsAdapter;
	private LinearLayoutForListView recommends;
	private CookLinearAdapter cookAdapter;
	private ActionBarView actionBarView;
	private TextView basketAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook);
		cookId = this.getIntent().getIntExtra("id", 0);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		ad = (ViewGroup) findViewById(R.id.ad);
		// Loads a top-bordered ad into the ad container and shows it straight away, independently
		// of the recipe request.
		adManager = new AdManager(this);
		adManager.loadAd(ad, AdBorderType.top);
		adManager.showView(true);

		pager = (ViewPager) findViewById(R.id.pager);

		basket = (Button) findViewById(R.id.basket);
		basket.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(CookActivity.this, BasketActivity.class));
			}
		});

		emptyDialog = (RelativeLayout) findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The empty dialog and the refresh button both show the spinner themselves before
				// reloading, because loadCook does not start it.
				refreshScrollViewLayout.setRefreshing(true);
				loadCook();
			}
		});

		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refreshScrollViewLayout.setRefreshing(true);
				loadCook();
			}
		});

		refreshScrollViewLayout = (RefreshScrollViewLayout) findViewById(R.id.pull_refresh_scrollview);

		loading = (LinearLayout) findViewById(R.id.loading);
		// The scroll layout receives the loading view, which it uses for the bottom-load state
		// driven by setLoading.
		refreshScrollViewLayout.setLoadingLayout(loading);

		refreshScrollViewLayout.setColorSchemeResources(R.color.holo_green_dark,
				R.color.holo_green_light, R.color.holo_blue_dark,
				R.color.holo_blue_light);
		// Pull-down reloads the recipe, while the load callback below fetches the next page of
		// recommendations.
		refreshScrollViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				loadCook();
			}
		});
		refreshScrollViewLayout.setOnLoadListener(new RefreshScrollViewLayout.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				loadCooks();
			}
		});

		basketAdd = (TextView) findViewById(R.id.basket_add);
		basketAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tap does anything only when a recipe is loaded and has a non-empty
				// ingredients or burden string; otherwise it shows no toast at all.
				if (cook != null
						&& ((cook.getIngredients() != null && cook
								.getIngredients().length() > 0) || (cook
								.getBurden() != null && cook.getBurden()
								.length() > 0)))
				{
					// Basket rows are keyed by the cook id as a string, so adding the same recipe
					// twice only shows the basket_add_exist message.
					if (basketDBManager.isExist(CookActivity.this, cook.getId()
							+ "") == false)
					{
						Basket basket = new Basket();
						basket.setCookId(cook.getId() + "");
						basket.setCookName(cook.getTitle());
						if (cook.getAlbums() != null
								&& cook.getAlbums().size() > 0)
						{
							basket.setCookIcon(cook.getAlbums().get(0).getImg());
						}

						// Joins ingredients and burden with ";" in the same format setCook splits:
						// "egg,2;flour,100g" plus "salt,1g" gives "egg,2;flour,100g;salt,1g". The
						// separator is added only when the string already has content.
						String ingredients = "";
						if (cook.getIngredients() != null
								&& cook.getIngredients().length() > 0)
						{
							if (ingredients != null && ingredients.length() > 0)
							{
								ingredients += ";";
							}
							ingredients += cook.getIngredients();
						}
						if (cook.getBurden() != null
								&& cook.getBurden().length() > 0)
						{
							if (ingredients != null && ingredients.length() > 0)
							{
								ingredients += ";";
							}
							ingredients += cook.getBurden();
						}

						basket.setIngredients(ingredients);

						if (basketDBManager.addBasket(CookActivity.this,
								basket) == true)
						{
							ToastDialog.show(
									CookActivity.this,
									getString(R.string.basket_add_successed),
									Toast.LENGTH_SHORT);
						}
						else
						{
							ToastDialog.show(CookActivity.this,
									getString(R.string.basket_add_failed),
									Toast.LENGTH_SHORT);
						}
					}
					else
					{
						ToastDialog.show(CookActivity.this,
								getString(R.string.basket_add_exist),
								Toast.LENGTH_SHORT);
					}
				}
			}
		});

		album = (ImageView) findViewById(R.id.album);

		title = (TextView) findViewById(R.id.title);
		imtro = (TextView) findViewById(R.id.imtro);

		ingredients = (LinearLayoutForListView) findViewById(R.id.ingredients);
		ingredients
				.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener()
				{
					@Override
					public void onItemClick(int position)
					{
						// ingredientsAdapter stays null until some ingredient parses. A tapped
						// item with a blank or missing name is ignored; otherwise its name becomes
						// the product search keyword.
						if (ingredientsAdapter != null)
						{
							Ingredients ingredients = ingredientsAdapter
									.getIngredients(position);
							if (ingredients != null
									&& ingredients.getName() != null
									&& ingredients.getName().trim().length() > 0)
							{
								Intent intent = new Intent(CookActivity.this,
										ProductSearchActivity.class);
								intent.putExtra("keyword", ingredients.getName());
								startActivity(intent);
							}
						}
					}
				});

		steps = (LinearLayoutForListView) findViewById(R.id.steps);
		steps.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(int position)
			{
				if (cook != null && cook.getSteps() != null
						&& cook.getSteps().size() > 0)
				{
					// Builds one StepsAdapterView per step, labelled position over total, so the
					// third of five steps reads "3/5".
					if (pagerAdapter == null)
					{
						List<View> views = new ArrayList<View>();
						for (int i = 0; i < cook.getSteps().size(); i++)
						{
							StepsAdapterView v = new StepsAdapterView(
									CookActivity.this);
							v.setSteps(cook.getSteps().get(i));
							v.setIndexText((i + 1) + "/"
									+ cook.getSteps().size());
							views.add(v);
						}
						pagerAdapter = new PagerAdapter(views);
						pager.setAdapter(pagerAdapter);
					}

					// Out-of-range positions leave the pager on its current page but still show
					// it.
					if (position >= 0 && position < pagerAdapter.getCount())
					{
						pager.setCurrentItem(position);
					}
					
					
					// The pager overlays the content with a black status bar; onBackPressed undoes
					// both.
					pager.setVisibility(View.VISIBLE);
					StatusBarCompat.setStatusBarColor(CookActivity.this,
							getResources().getColor(R.color.bg_black));
				}
			}
		});

		basketArrow = (Button) findViewById(R.id.basket_arrow);
		basketArrow.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggles the ingredient list and swaps the arrow icon to match, with up meaning
				// the list is shown.
				if (ingredients.getVisibility() == View.VISIBLE)
				{
					basketArrow.setBackgroundResource(R.drawable.arrow_down);
					ingredients.setVisibility(View.GONE);
				}
				else
				{
					basketArrow.setBackgroundResource(R.drawable.arrow_up);
					ingredients.setVisibility(View.VISIBLE);
				}
			}
		});

		recommends = (LinearLayoutForListView) findViewById(R.id.recommends);

		// Holds the recommendations plus the page and init state that CookListTask reads to choose
		// which page to request.
		cookAdapter = new CookLinearAdapter(this, recommends);

		// Waits for the first layout pass so the refresh spinner can be shown, and removes itself
		// first so the load runs only once. Before Jelly Bean the older removal method name is
		// used.
		refreshScrollViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout()
					{
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						{
							refreshScrollViewLayout.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						else
						{
							refreshScrollViewLayout.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}

						refreshScrollViewLayout.setRefreshing(true);
						loadCook();
					}
				});

		actionBarView = (ActionBarView) findViewById(R.id.action_bar);
		// The action bar is set up with the id before the recipe arrives; setCook later supplies
		// title, icon and counts.
		actionBarView.init(this, cookId + "", SocialType.Cook);
		actionBarView
				.setOnShareListener(new ActionBarView.OnShareListener()
				{
					@Override
					public void Share()
					{
						// Sharing is ignored until a recipe is loaded. The id is encrypted and
						// URL-encoded as p; if that throws, p stays empty and the link is still
						// shared. The text is title, imtro, then the app name and URL in
						// full-width parentheses.
						if (cook != null)
						{
							String url = getString(R.string.app_url);
							String p = "";
							try
							{
								p = URLEncoder.encode(
										ConfigManager.encrypt(cook.getId() + ""),
										"utf-8");
							}
							catch (Exception e)
							{
							}
							String cookUrl = "http://www.recipes.example/cook.aspx?id="
									+ cook.getId() + "&p=" + p;

							actionBarView
									.getSocialManager()
									.openShare(
											cook.getTitle(),
											cook.getTitle()
													+ ","
													+ cook.getImtro()
													+ "（ "
													+ getString(R.string.app_name)
													+ "：" + url + " ）",
											cookUrl, null);
						}
					}
				});

		StatusBarCompat
				.setStatusBarColor(this, getResources().getColor(R.color.head));
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open step pager and restores the header status bar colour; only a
		// second press leaves the activity.
		if(pager.getVisibility() == View.VISIBLE)
		{
			pager.setVisibility(View.GONE);
			StatusBarCompat.setStatusBarColor(CookActivity.this,
					getResources().getColor(R.color.head));
		}
		else {
		    super.onBackPressed();
		}
	}

	/**
	 * Fetches the recipe off the main thread. It returns null for empty content, an unparsable or
	 * null response, or any exception, so onPostExecute treats all of these as one failure.
	 */
	class CookTask extends AsyncTask<Void, Integer, Cook>
	{

		public CookTask()
		{
		}

		@Override
		protected Cook doInBackground(Void... args)
		{
			try
			{
				// Stays empty if encryption or encoding fails, and the request is still sent with
				// an empty p.
				String p = "";
				try
				{
					p = URLEncoder.encode(
							ConfigManager.encrypt(cookId + ""), "utf-8");
				}
				catch (Exception e)
				{
				}

				// The user's uid, type, name and logo are URL-encoded, while isMale is appended as
				// a plain boolean.
				User user = User.getUser();
				String url = "https://www.recipes.example/CookBookService.svc/getCook?id="
						+ cookId
						+ "&uid="
						+ URLEncoder.encode(user.getUid(), "utf-8")
						+ "&userType="
						+ URLEncoder.encode(user.getType(), "utf-8")
						+ "&userName="
						+ URLEncoder.encode(user.getName(), "utf-8")
						+ "&userLogo="
						+ URLEncoder.encode(user.getLogo(), "utf-8")
						+ "&isMale="
						+ user.isMale() 
						+ "&p=" + p;
				CharSequence content = HttpHelper.downloadViaHttp(url,
						HttpHelper.ContentType.JSON);

				if (content != null && content.length() > 0)
				{
					Gson gson = new Gson();
					CookResponse response = gson.fromJson(content.toString(),
							CookResponse.class);

					if (response != null)
					{
						return response.getCook();
					}
				}

				return null;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(Cook result)
		{
			// On failure it shows a toast and shows the empty dialog only when no earlier recipe
			// exists, so a failed refresh keeps the old content. The spinner stops in both cases.
			if (result != null)
			{
				setCook(result);
			}
			else
			{
				ToastDialog.show(CookActivity.this,
						getString(R.string.net_failed), Toast.LENGTH_SHORT);
				if (cook == null)
				{
					emptyDialog.setVisibility(View.VISIBLE);
				}
			}

			refreshScrollViewLayout.setRefreshing(false);

			super.onPostExecute(result);
		}
	}

	/**
	 * Replaces the shown recipe and triggers a fresh first page of recommendations; a null
	 * argument only reveals the empty dialog.
	 */
	private void setCook(Cook cook)
	{
		if (cook != null)
		{
			this.cook = cook;

			// The action bar icon is the first album image, or an empty string when there are no
			// albums.
			String icon = "";
			if (cook.getAlbums() != null && cook.getAlbums().size() > 0)
			{
				icon = cook.getAlbums().get(0).getImg();
			}

			actionBarView.init(cook.getTitle(), icon, cook.getShareCount(),
					cook.getCommentCount(), cook.getLikedCount(),
					cook.getIsLiked());

			title.setText(cook.getTitle());
			// imtro is shown after the R.string.blank prefix.
			imtro.setText(getString(R.string.blank) + cook.getImtro());

			// Loads the image only for a non-empty URL, caching in memory but not on disk and
			// decoding as RGB_565; otherwise it shows the default drawable.
			if (cook.getAlbums() != null && cook.getAlbums().size() > 0
					&& cook.getAlbums().get(0).getImg() != null
					&& cook.getAlbums().get(0).getImg().length() > 0)
			{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.image_large_default)
						.showImageForEmptyUri(R.drawable.image_large_default)
						.showImageOnFail(R.drawable.image_large_default)
						.cacheInMemory(true).cacheOnDisk(false)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						cook.getAlbums().get(0).getImg(), album, options);
			}
			else
			{
				album.setImageResource(R.drawable.image_large_default);
			}

			// Ingredients and then burden go into one list. Each string is split on ";" and each
			// entry on ","; only entries with exactly two parts are kept. For example,
			// "egg,2;salt;oil,1,2" yields only egg with count 2.
			List<Ingredients> _ingredients = new ArrayList<Ingredients>();

			if (cook.getIngredients() != null
					&& cook.getIngredients().length() > 0)
			{
				String[] strs = cook.getIngredients().split(";");
				if (strs != null && strs.length > 0)
				{
					for (int i = 0; i < strs.length; i++)
					{
						if (strs[i] != null && strs[i].length() > 0)
						{
							String[] _strs = strs[i].split(",");
							if (_strs != null && _strs.length == 2)
							{
								Ingredients ingredient = new Ingredients();
								ingredient.setName(_strs[0]);
								ingredient.setCount(_strs[1]);
								_ingredients.add(ingredient);
							}
						}
					}
				}
			}

			if (cook.getBurden() != null && cook.getBurden().length() > 0)
			{
				String[] strs = cook.getBurden().split(";");
				if (strs != null && strs.length > 0)
				{
					for (int i = 0; i < strs.length; i++)
					{
						if (strs[i] != null && strs[i].length() > 0)
						{
							String[] _strs = strs[i].split(",");
							if (_strs != null && _strs.length == 2)
							{
								Ingredients ingredient = new Ingredients();
								ingredient.setName(_strs[0]);
								ingredient.setCount(_strs[1]);
								_ingredients.add(ingredient);
							}
						}
					}
				}
			}

			// When nothing parses, the adapter is not replaced, so a refresh leaves the previous
			// list in place; steps behave the same below.
			if (_ingredients.size() > 0)
			{
				ingredientsAdapter = new IngredientsAdapter(this, _ingredients);
				ingredients.setAdapter(ingredientsAdapter);
			}

			if (cook.getSteps() != null && cook.getSteps().size() > 0)
			{
				stepsAdapter = new StepsAdapter(this, cook.getSteps());
				steps.setAdapter(stepsAdapter);
			}

			// Setting init makes the next CookListTask request page 1 and clear the existing
			// recommendations.
			cookAdapter.setInit(true);
			loadCooks();
		}
		else
		{
			emptyDialog.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 推荐数据请求
	 */
	class CookListTask extends
			AsyncTask<Void, Integer, List<CookSocial>>
	{
		public CookListTask()
		{
		}

		@Override
		protected List<CookSocial> doInBackground(Void... args)
		{
			try
			{
				// An empty list, not null, comes back when the response has no usable cooks;
				// onPostExecute reports that as load_finished. Null only follows an exception and
				// is reported as a network failure.
				List<CookSocial> items = new ArrayList<CookSocial>();

				// Page 1 while init is set, otherwise the adapter page plus one, e.g. getPage() of
				// 2 requests "3".
				String page = "1";
				if (cookAdapter.isInit() == false)
				{
					page = "" + (cookAdapter.getPage() + 1);
				}

				String p = "";
				try
				{
					// The encrypted value covers both id and page as "id,page".
					p = URLEncoder.encode(
							ConfigManager.encrypt(cook.getId() + "," + page),
							"utf-8");
				}
				catch (Exception e)
				{
				}

				User user = User.getUser();
				String url = "https://www.recipes.example/CookBookService.svc/getRecommendCooks?id="
						+ cook.getId()
						+ "&key="
						+ URLEncoder.encode(cook.getTitle(), "utf-8")
						+ "&page="
						+ page
						+ "&uid="
						+ URLEncoder.encode(user.getUid(), "utf-8")
						+ "&userType="
						+ URLEncoder.encode(user.getType(), "utf-8")
						+ "&p=" + p;
				CharSequence content = HttpHelper.downloadViaHttp(url,
						HttpHelper.ContentType.JSON);

				if (content != null && content.length() > 0)
				{
					Gson gson = new Gson();
					CookListResponse response = gson.fromJson(
							content.toString(), CookListResponse.class);

					if (response != null)
					{
						List<Cook> cooks = response.getCooks();

						if (cooks != null && cooks.size() > 0)
						{
							for (int i = 0; i < cooks.size(); i++)
							{
								// Null entries are skipped, and each remaining cook is wrapped in
								// a CookSocial.
								if (cooks.get(i) != null)
								{
									CookSocial cookSocial = new CookSocial();
									cookSocial.setCook(cooks.get(i));

									items.add(cookSocial);
								}
							}
						}
					}
				}

				return items;
			}
			catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<CookSocial> result)
		{
			if (result != null)
			{
				if (result.size() > 0)
				{
					// Clearing happens only on an init load, so a reloaded recipe replaces its
					// recommendations while later pages append.
					if (cookAdapter.isInit() == true)
					{
						cookAdapter.clear();
					}
					cookAdapter.addItems(result);
				}
				else
				{
					ToastDialog.show(CookActivity.this,
							getString(R.string.load_finished),
							Toast.LENGTH_SHORT);
				}
			}
			else
			{
				ToastDialog.show(CookActivity.this,
						getString(R.string.net_failed), Toast.LENGTH_SHORT);
			}

			// Init is cleared only once the adapter holds items, so if the first page fails or is
			// empty, the next load asks for page 1 again.
			if (cookAdapter.getCount() > 0)
			{
				cookAdapter.setInit(false);
			}
			refreshScrollViewLayout.setLoading(false);

			super.onPostExecute(result);
		}
	}

	/**
	 * Online, it hides the empty dialog and cancels any running CookTask, so a cancelled task's
	 * onPostExecute does not run and only the newest result is applied. Honeycomb and later run
	 * the task on a cached thread pool instead of the default executor.
	 */
	private void loadCook()
	{
		if (ConfigManager.isNetWork(this))
		{
			emptyDialog.setVisibility(View.GONE);

			if (cookTask != null)
			{
				cookTask.cancel(true);
			}

			cookTask = new CookTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				cookTask.execute();
			}
			else
			{
				cookTask.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
		else
		{
			// Offline, the empty dialog shows only when no recipe was loaded. The toast and
			// stopping the spinner happen in both cases.
			if (cook == null)
			{
				emptyDialog.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyDialog.setVisibility(View.GONE);
			}
			ToastDialog.show(this, getResources().getString(R.string.net_failed),
					Toast.LENGTH_SHORT);

			refreshScrollViewLayout.setRefreshing(false);
		}
	}

	/**
	 * Does nothing before a recipe is loaded, because the request needs the cook's id and title.
	 * Offline, it shows a toast and resets the loading indicator.
	 */
	private void loadCooks()
	{
		if (cook != null)
		{
			if (ConfigManager.isNetWork(this))
			{
				if (cookListTask != null)
				{
					cookListTask.cancel(true);
				}

				cookListTask = new CookListTask();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					cookListTask.execute();
				}
				else
				{
					cookListTask.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
			else
			{
				ToastDialog.show(this,
						getResources().getString(R.string.net_failed),
						Toast.LENGTH_SHORT);

				refreshScrollViewLayout.setLoading(false);
			}
		}
	}

	/**
	 * Created with the activity and used only by the add-to-basket click. cookTask and
	 * cookListTask hold the latest tasks so they can be cancelled before a new request.
	 */
	private BasketDBManager basketDBManager = new BasketDBManager();
	private CookTask cookTask;
	private CookListTask cookListTask;
}
