/*
 * Drives the recipe search flow under Robolectric: the main screen's search button starts
 * KeywordActivity, and its hot-keyword grid or edit box starts SearchActivity with the chosen
 * word. Each sort tab in SearchActivity's ViewPager holds its own result list. Background loads
 * are awaited with waitUntil. Results are read back through RefreshLists.titles and the grid
 * helper texts, and the stored history through stored, which queries KeywordDBManager directly.
 * The first test follows one hot keyword through paging, a sort switch, history and clearing; the
 * second starts offline and covers blank input, retry views, re-searching and an empty result.
 */
package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvevia.adapter.SearchPagerAdapter;
import com.dalvevia.cook.Keyword;
import com.dalvevia.cook.database.KeywordDBManager;
import com.dalvevia.social.SocialType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalvevia.RefreshLists.titles;
import static com.dalvevia.RefreshLists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * J10: hot keywords and history open the sorted, paged search, whose loading footer stays through a
 * cancelled touch and whose empty results replace earlier ones; blank input and offline.
 */
public class RecipeSearchTest extends AppTestBase {

	@Test
	public void searchesAHotKeywordPageByPageAndKeepsItInHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.search).performClick();
		// Robolectric records started intents but never starts activities, so each next screen is
		// built here from the recorded intent.
		KeywordActivity keywords = Robolectric.buildActivity(KeywordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final GridView hots = (GridView) keywords.findViewById(R.id.hots);
		final GridView history = (GridView) keywords.findViewById(R.id.keywords);
		// The history's query and the hot keywords' download finish in either order.
		waitUntil(() -> texts(hots).size() == 5 && history.getAdapter() != null);
		assertEquals(Arrays.asList("豆腐", "鸡", "红烧", "汤", "土豆"), texts(hots));
		// The history starts empty, and a keyword is stored only once a search with it succeeds.
		assertEquals(0, history.getAdapter().getCount());

		// The first hot keyword, 豆腐, starts SearchActivity with that word.
		hots.performItemClick(hots.getChildAt(0), 0, 0);
		Intent intent = shadowOf(keywords).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Menu order matches the pager pages, so menu child 2 and page 2 below both use the read
		// sort.
		assertEquals(Arrays.asList(search.getString(R.string.search_default), search.getString(R.string.search_liked),
				search.getString(R.string.search_read), search.getString(R.string.search_comment),
				search.getString(R.string.search_share)), texts(search.findViewById(R.id.menu_view)));
		final ListView newest = list(search, 0);
		// A first page holds ten recipes.
		waitUntil(() -> titles(newest).size() == 10);
		assertEquals(Arrays.asList("鱼香豆腐", "皮蛋豆腐", "虾仁蒸豆腐"), titles(newest).subList(0, 3));
		// Pulling up on the list's RefreshListViewLayout parent asks for the next page.
		pullUp((View) newest.getParent());
		View footer = (View) newest.findViewById(R.id.view_refresh_footer_more).getParent();
		long t = SystemClock.uptimeMillis();
		((View) newest.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 10, 300, 0));
		assertEquals(View.VISIBLE, footer.getVisibility());
		// The second page adds two recipes, giving twelve, with 锅塌豆腐 last.
		waitUntil(() -> titles(newest).size() == 12);
		assertEquals("锅塌豆腐", titles(newest).get(11));

		((ViewGroup) search.findViewById(R.id.menu_view)).getChildAt(2).performClick();
		final ListView mostRead = list(search, 2);
		waitUntil(() -> titles(mostRead).size() == 10);
		assertEquals(Arrays.asList("麻婆豆腐", "家常豆腐"), titles(mostRead).subList(0, 2));
		// Paging and switching the sort do not store the word again, so it is stored once.
		assertEquals(Arrays.asList("豆腐"), stored());

		search.findViewById(R.id.back).performClick();
		// The search result code is handed back by hand, which makes KeywordActivity reload its
		// history grid.
		shadowOf(keywords).receiveResult(intent, shadowOf(search).getResultCode(), null);
		waitUntil(() -> texts(history).equals(Arrays.asList("豆腐")));
		keywords.findViewById(R.id.clear).performClick();
		waitUntil(() -> history.getAdapter().getCount() == 0);
		// Clearing empties the database as well as the grid.
		assertEquals(0, stored().size());
	}

	@Test
	public void blankInputOfflineAndHistoryOrder() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later; a null active network makes the app treat the
		// device as offline.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Offline, the hot keywords cannot download, so their retry view is shown at once.
		KeywordActivity keywords = Robolectric.buildActivity(KeywordActivity.class, new Intent(context, KeywordActivity.class)).setup().get();
		final View retryHots = keywords.findViewById(R.id.empty_dialog);
		assertEquals(View.VISIBLE, retryHots.getVisibility());
		EditText edit = (EditText) keywords.findViewById(R.id.edit_search);
		// Input made only of spaces counts as blank.
		edit.setText("  ");
		keywords.findViewById(R.id.search).performClick();
		assertEquals(keywords.getString(R.string.search_empty), toast());
		// Reset so the next check sees only the toast raised by the editor action.
		ShadowToast.reset();
		// The keyboard's search action goes through the same blank check as the button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(keywords.getString(R.string.search_empty), toast());
		assertNull(shadowOf(keywords).getNextStartedActivity());

		edit.setText("鸡");
		keywords.findViewById(R.id.search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(keywords).getNextStartedActivity()).setup().get();
		final View retry = page(search, 0).findViewById(R.id.empty_dialog);
		// A failed search shows page 0's retry view and a net_failed toast.
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(keywords.getString(R.string.net_failed), toast());
		// A failed search is not stored.
		assertEquals(0, stored().size());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Retry searches the same word again, now online.
		retry.performClick();
		final ListView results = list(search, 0);
		waitUntil(() -> titles(results).size() == 5);
		assertEquals(Arrays.asList("可乐鸡翅", "宫保鸡丁"), titles(results).subList(0, 2));
		assertEquals(Arrays.asList("鸡"), stored());
		EditText searchEdit = (EditText) search.findViewById(R.id.edit_search);
		searchEdit.setText(" ");
		search.findViewById(R.id.search).performClick();
		assertEquals(search.getString(R.string.search_empty), toast());
		searchEdit.setText("豆腐");
		search.findViewById(R.id.search).performClick();
		// The size alone cannot tell the new results from the old five, so the first title is
		// checked too.
		waitUntil(() -> titles(results).size() == 10 && titles(results).get(0).equals("鱼香豆腐"));
		searchEdit.setText("鸡");
		search.findViewById(R.id.search).performClick();
		waitUntil(() -> titles(results).size() == 5);
		// Searching 鸡 again moves it to the front instead of adding a second entry, leaving two
		// words, newest first.
		assertEquals(Arrays.asList("鸡", "豆腐"), stored());
		searchEdit.setText("没有的菜");
		search.findViewById(R.id.search).performClick();
		waitUntil(() -> titles(results).isEmpty());
		// No results empties the list and brings the retry view back.
		assertEquals(View.VISIBLE, retry.getVisibility());

		// KeywordActivity is still alive, so its hot-keyword retry now downloads them and hides
		// itself.
		retryHots.performClick();
		final GridView hots = (GridView) keywords.findViewById(R.id.hots);
		waitUntil(() -> texts(hots).size() == 5);
		assertEquals(View.GONE, retryHots.getVisibility());
	}

	private static View page(SearchActivity activity, int index) {
		// Each pager page is built by SearchPagerAdapter; index selects the sort, 0 being the
		// default.
		return ((SearchPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter()).getSearchAdapterView(index);
	}

	private static ListView list(SearchActivity activity, int index) {
		return (ListView) page(activity, index).findViewById(R.id.list);
	}

	/** The stored search history of recipes, newest first. */
	private static List<String> stored() {
		List<String> words = new ArrayList<String>();
		// Reads the history stored under SocialType.Cook, in the order KeywordDBManager returns
		// it.
		for (Keyword keyword : new KeywordDBManager().getKeywords(RuntimeEnvironment.getApplication(), SocialType.Cook.name())) {
			words.add(keyword.getKeyword());
		}
		return words;
	}
}
