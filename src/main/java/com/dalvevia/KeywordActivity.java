/*
 * Runs the recipe keyword screen on three background tasks, one of each kind at a time: starting a
 * load cancels the earlier task of that kind. onCreate wires the views and listeners, then starts
 * the hot-keyword download and the history read together. The hot download starts only when a
 * network is up. With no network, or when the download gives nothing, the empty view shows, and
 * tapping it retries. Every search path sends its text as the "keyword" extra to SearchActivity. A
 * RESULT_OK from that screen rereads the history, and clearing swaps in an empty list once the
 * database reports success.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.adapter.KeywordAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Keyword;
import com.dalvevia.cook.database.KeywordDBManager;
import com.dalvevia.cook.response.KeywordListResponse;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.SocialType;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.FillGridView;
import com.dalvevia.view.ToastDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Keyword screen for recipe search. Hot keywords come from the web service, history keywords from
 * the local database, and every search opens SearchActivity.
 */
public class KeywordActivity extends Activity {

	/**
	 * Request code for SearchActivity. A RESULT_OK coming back under this code reloads the
	 * history list.
	 */
	private final static int SEARCH_KEYWORD = 1;

	/**
	 * Shared by KeywordTask and ClearTask. Both pass SocialType.Cook's name, so reads and clears
	 * are scoped to that name.
	 */
	private KeywordDBManager keywordDBManager = new KeywordDBManager();
	/**
	 * Kept so that loadHots, loadKeywords and clearKeywords can cancel a run still in flight
	 * before they start a new one.
	 */
	private HotTask hotTask;
	private KeywordTask keywordTask;
	private ClearTask clearTask;

	private Button back;
	private Button search;
	private EditText editSearch;
	/**
	 * Overlay shown only while the hot download runs. progress is the AnimationDrawable background
	 * of R.id.progress, and it is started and stopped with the overlay.
	 */
	private RelativeLayout progressDialog;
	private RelativeLayout emptyDialog;
	private AnimationDrawable progress;

	private FillGridView keywords;
	private KeywordAdapter keywordAdapter;

	private FillGridView hots;
	private KeywordAdapter hotAdapter;

	private Button clear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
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
				loadHots();
			}
		});
		progressDialog = (RelativeLayout) findViewById(R.id.progress_dialog);
		progress = (AnimationDrawable) findViewById(R.id.progress)
				.getBackground();
		search = (Button) findViewById(R.id.search);
		editSearch = (EditText) findViewById(R.id.edit_search);
		keywords = (FillGridView) findViewById(R.id.keywords);
		hots = (FillGridView) findViewById(R.id.hots);
		// A tap before the history has loaded (null adapter), or on a null or empty keyword, does
		// nothing.
		keywords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (keywordAdapter != null) {
					Keyword keyword = keywordAdapter.getKeyword(position);
					if (keyword != null && keyword.getKeyword() != null
							&& keyword.getKeyword().length() > 0) {
						Intent intent = new Intent(KeywordActivity.this,
								SearchActivity.class);
						intent.putExtra("keyword", keyword.getKeyword());
						startActivityForResult(intent, SEARCH_KEYWORD);
					}
				}
			}
		});
		// Same checks as the history grid, but against hotAdapter, which exists only after a
		// download returned at least one keyword.
		hots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hotAdapter != null) {
					Keyword keyword = hotAdapter.getKeyword(position);
					if (keyword != null && keyword.getKeyword() != null
							&& keyword.getKeyword().length() > 0) {
						Intent intent = new Intent(KeywordActivity.this,
								SearchActivity.class);
						intent.putExtra("keyword", keyword.getKeyword());
						startActivityForResult(intent, SEARCH_KEYWORD);
					}
				}
			}
		});
		// The blank check trims, but the untrimmed text is sent, so " soup " goes out with its
		// spaces.
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editSearch.getText() != null
						&& editSearch.getText().toString().trim().length() > 0) {
					Intent intent = new Intent(KeywordActivity.this,
							SearchActivity.class);
					intent.putExtra("keyword", editSearch.getText().toString());
					startActivityForResult(intent, SEARCH_KEYWORD);
				} else {
					ToastDialog.show(KeywordActivity.this, getResources()
							.getString(R.string.search_empty), Toast.LENGTH_SHORT);
				}
			}
		});
		editSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action is handled. It returns true just for
						// empty text, after the toast; a started search and every other action
						// return false.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (editSearch.getText() != null
									&& editSearch.getText().toString().trim()
											.length() > 0) {
								Intent intent = new Intent(
										KeywordActivity.this,
										SearchActivity.class);
								intent.putExtra("keyword", editSearch.getText()
										.toString());
								startActivityForResult(intent, SEARCH_KEYWORD);
							} else {
								ToastDialog.show(KeywordActivity.this, 
										getResources().getString(
												R.string.search_empty),
										Toast.LENGTH_SHORT);
								return true;
							}
						}
						return false;
					}
				});
		clear = (Button) findViewById(R.id.clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearKeywords();
			}
		});
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.head));
		// Both loads run at once on separate tasks; the progress overlay covers only the hot
		// download.
		loadHots();
		loadKeywords();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as backing out of the search screen, keeps the history as it is.
		if (requestCode == SEARCH_KEYWORD && resultCode == Activity.RESULT_OK) {
			loadKeywords();
		}
	}
	
	private void loadKeywords() {
		if (keywordTask != null) {
			keywordTask.cancel(true);
		}
		keywordTask = new KeywordTask();
		// Before Honeycomb, execute already runs tasks in parallel. From Honeycomb on, execute is
		// serial, so executeOnExecutor with a new pool keeps this task from waiting behind the
		// others.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			keywordTask.execute();
		} else {
			keywordTask.executeOnExecutor(Executors.newCachedThreadPool ());
		}
	}

	private void clearKeywords() {
		if (clearTask != null) {
			clearTask.cancel(true);
		}
		clearTask = new ClearTask();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			clearTask.execute();
		} else {
			clearTask.executeOnExecutor(Executors.newCachedThreadPool ());
		}
	}

	private void loadHots() {
		// Hidden first so a retry from the empty view starts clean. Without a network the overlay
		// never shows and the empty view comes straight back.
		emptyDialog.setVisibility(View.GONE);
		if (ConfigManager.isNetWork(this)) {
			showProgress();
			if (hotTask != null) {
				hotTask.cancel(true);
			}
			hotTask = new HotTask();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				hotTask.execute();
			} else {
				hotTask.executeOnExecutor(Executors.newCachedThreadPool ());
			}
		} else {
			emptyDialog.setVisibility(View.VISIBLE);
		}
	}

	class HotTask extends AsyncTask<Void, Integer, List<Keyword>> {
		@Override
		protected List<Keyword> doInBackground(Void... params) {
			// Starts empty, so a thrown exception, a null or empty body, or a response without
			// keywords all return an empty list, which onPostExecute treats as the empty state.
			List<Keyword> items = new ArrayList<Keyword>();
			try {
				// The body is parsed as JSON into KeywordListResponse, and only its keyword list
				// is used.
				CharSequence content = HttpHelper.downloadViaHttp("http://www.recipes.example/CookBookService.svc/getHotKeywords?type=" + SocialType.Cook.name(), HttpHelper.ContentType.JSON);
				if (content != null && content.length() > 0) {
					Gson gson = new Gson();
					KeywordListResponse response = gson.fromJson(content.toString(), KeywordListResponse.class);
					if (response != null && response.getKeywords() != null) {
						items = response.getKeywords();
					}
				}
			} catch (Exception e) {
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Keyword> result) {
			// Hidden on every outcome. An empty result shows the empty view, while any adapter
			// from an earlier download stays set on the grid.
			hideProgress();
			if (result != null && result.size() > 0) {
				hotAdapter = new KeywordAdapter(KeywordActivity.this, result);
				hots.setAdapter(hotAdapter);
			} else {
				emptyDialog.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}

	class KeywordTask extends AsyncTask<Void, Integer, List<Keyword>> {
		@Override
		protected List<Keyword> doInBackground(Void... params) {
			// A failed read returns this empty list, which still replaces the grid. Only a null
			// from the manager leaves the old adapter in place.
			List<Keyword> items = new ArrayList<Keyword>();
			try {
				items = keywordDBManager.getKeywords(KeywordActivity.this, SocialType.Cook.name());
			} catch (Exception e) {
			}
			return items;
		}

		@Override
		protected void onPostExecute(List<Keyword> result) {
			// An empty list is kept, so the history grid shows zero cells rather than old entries.
			if (result != null) {
				keywordAdapter = new KeywordAdapter(KeywordActivity.this, result);
				keywords.setAdapter(keywordAdapter);
			}
			super.onPostExecute(result);
		}
	}

	class ClearTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// true becomes 1; false or an exception becomes 0.
				boolean flag = keywordDBManager.clearKeyword(KeywordActivity.this, SocialType.Cook.name());
				if (flag) {
					return 1;
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 leaves the current history on screen, so a failed clear changes
			// nothing visible.
			if (result > 0) {
				// A new empty adapter, not a cleared one, so keywordAdapter.getKeyword in the tap
				// listener sees no entries.
				keywordAdapter = new KeywordAdapter(KeywordActivity.this,
						new ArrayList<Keyword>());
				keywords.setAdapter(keywordAdapter);
			}
			super.onPostExecute(result);
		}
	}

}
