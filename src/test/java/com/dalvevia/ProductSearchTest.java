/*
 * Covers product search started from the market tab: ProductKeywordActivity's hot keywords and
 * stored history, and ProductSearchActivity's tab pages with new searches, paging and offline
 * cases. The keyword screen starts the search for a result, and the history shows once that result
 * is handed back. page() reaches a tab's page through ProductPagerAdapter, and titles() keeps only
 * texts starting with 【, so only product titles are compared. Row counts follow pages of ten: 10,
 * then 14, then a load_finished toast.
 */
package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.dalvevia.adapter.ProductPagerAdapter;
import com.dalvevia.cook.database.KeywordDBManager;
import com.dalvevia.social.SocialType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

import static com.dalvevia.RefreshLists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J12: ProductKeywordActivity's hot keywords and history, and ProductSearchActivity's tabs, where a
 * search with no products empties the list.
 */
public class ProductSearchTest extends AppTestBase {

	private final KeywordDBManager keywords = new KeywordDBManager();

	@Test
	public void searchesFromHotKeywordsAndKeepsHistory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The market tab has to be shown first, since its search view starts the keyword screen.
		MakertFragmentTest.market(main).findViewById(R.id.search).performClick();
		ProductKeywordActivity keyword = Robolectric.buildActivity(ProductKeywordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView hots = keyword.findViewById(R.id.hots);
		waitUntil(() -> texts(hots).equals(List.of("生抽", "炒锅", "大米", "豆腐", "鸡蛋")));
		// Position 3 is 豆腐; the search is started for a result, so it is read with
		// getNextStartedActivityForResult.
		hots.performItemClick(hots.getChildAt(3), 3, 3);
		Intent intent = shadowOf(keyword).getNextStartedActivityForResult().intent;
		assertEquals("豆腐", intent.getStringExtra("keyword"));

		ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
		waitUntil(() -> titles(search, 0).equals(List.of("【生鲜】内酯豆腐 350g×4盒", "【生鲜】农家老豆腐 500g")));
		((EditText) search.findViewById(R.id.edit_search)).setText("g");
		search.findViewById(R.id.search).performClick();
		// The keyword "g" matches many products, so only the first two titles are compared.
		waitUntil(() -> titles(search, 0).stream().limit(2).collect(Collectors.toList()).equals(List.of("【调料】郫县豆瓣酱 一级 500g", "【调料】四川汉源花椒 100g")));
		((ViewGroup) search.findViewById(R.id.menu_view)).getChildAt(1).performClick();
		// Tab 1 lists the same search in another order from tab 0.
		waitUntil(() -> titles(search, 1).stream().limit(2).collect(Collectors.toList()).equals(List.of("【粮油】东北五常大米 5kg", "【调料】郫县豆瓣酱 一级 500g")));
		((EditText) search.findViewById(R.id.edit_search)).setText("没有的货");
		search.findViewById(R.id.search).performClick();
		// A search with no match empties tab 1's list instead of keeping the old rows.
		waitUntil(() -> titles(search, 1).isEmpty());

		// Back from the search the history shows both keywords; clear empties it.
		search.finish();
		// The search's result code goes back to the keyword screen with the same intent, and that
		// is when it shows the history.
		shadowOf(keyword).receiveResult(intent, shadowOf(search).getResultCode(), null);
		GridView history = keyword.findViewById(R.id.keywords);
		waitUntil(() -> texts(history).containsAll(List.of("豆腐", "g")));
		keyword.findViewById(R.id.clear).performClick();
		waitUntil(() -> history.getCount() == 0);
		// Clearing empties the stored Product keywords too, not only the grid.
		assertTrue(keywords.getKeywords(keyword, SocialType.Product.name()).isEmpty());
	}

	@Test
	public void pagesAndOffline() {
		// The keyword 【 is in every product title, giving 10 rows and then 14.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSearchActivity.class).putExtra("keyword", "【");
		ProductSearchActivity search = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
		View page = page(search, 0);
		waitUntil(() -> CookActivityTest.rows(page.findViewById(R.id.list)) == 10);
		pullUp(page.findViewById(R.id.pull_refresh_listview));
		waitUntil(() -> CookActivityTest.rows(page.findViewById(R.id.list)) == 14);
		pullUp(page.findViewById(R.id.pull_refresh_listview));
		waitUntil(() -> toast().equals(search.getString(R.string.load_finished)));

		// Offline, a search keeps the rows shown; a new search screen shows its empty view.
		ConnectivityManager connectivity = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// The new search offline only shows the toast; the 14 rows stay.
		search.findViewById(R.id.search).performClick();
		waitUntil(() -> toast().equals(search.getString(R.string.net_failed)));
		assertEquals(14, CookActivityTest.rows(page.findViewById(R.id.list)));
		assertEquals(View.GONE, page.findViewById(R.id.empty_dialog).getVisibility());
		// A new screen with the same intent has no rows, so its first page shows the empty view.
		ProductSearchActivity again = Robolectric.buildActivity(ProductSearchActivity.class, intent).setup().get();
		waitUntil(() -> page(again, 0).findViewById(R.id.empty_dialog).getVisibility() == View.VISIBLE);

		// The keyword screen offline: no hot keywords, an empty view, but the stored history.
		ProductKeywordActivity keyword = Robolectric.buildActivity(ProductKeywordActivity.class).setup().get();
		// The history holds 【, the keyword this test searched, even though the hot keywords cannot
		// load.
		waitUntil(() -> texts(keyword.findViewById(R.id.keywords)).equals(List.of("【")));
		assertEquals(View.VISIBLE, keyword.findViewById(R.id.empty_dialog).getVisibility());
		assertEquals(0, ((GridView) keyword.findViewById(R.id.hots)).getCount());
	}

	private static View page(ProductSearchActivity search, int index) {
		return ((ProductPagerAdapter) ((ViewPager) search.findViewById(R.id.pager)).getAdapter()).getProductSearchAdapterView(index);
	}

	/** The product titles shown on a tab's page, top down. */
	private static List<String> titles(ProductSearchActivity search, int index) {
		// Only texts starting with 【 count, so other texts on the page are left out.
		return texts(page(search, index)).stream().filter(t -> t.startsWith("【")).collect(Collectors.toList());
	}
}
