/*
 * Exercises the market tab of the main screen: its market grid, the hot products loaded page by
 * page with pull-up, where taps on a market or a product lead, and the offline empty view.
 * market() clicks the bottom tab and waits for the MakertFragment's view; the tests then read that
 * view's grids and the intents started from the activity through Robolectric shadows. Product
 * counts follow pages of ten: 10, then 14 = 10 + 4, then no change with a load_finished toast.
 */
package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;

import com.dalvevia.fragment.MakertFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static com.dalvevia.RefreshLists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the market tab's markets, hot products page by page, and where their taps lead. */
public class MakertFragmentTest extends AppTestBase {

	@Test
	public void showsMarketsAndProductsAndOpensThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = market(main);
		GridView products = tab.findViewById(R.id.products);
		// Four market names and two page-one products; the 铁板烧盘 product only comes with page two.
		waitUntil(() -> texts(tab).containsAll(List.of("调料", "厨具", "粮油", "生鲜", "【粮油】东北五常大米 5kg", "【生鲜】散养土鸡蛋 30枚")));
		assertEquals(10, products.getCount());
		assertFalse(texts(tab).contains("【厨具】铁板烧盘 牛排铁板 带木托"));
		pullUp(tab.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> products.getCount() == 14);
		assertTrue(texts(tab).contains("【厨具】铁板烧盘 牛排铁板 带木托"));

		GridView makerts = tab.findViewById(R.id.makerts);
		// Position 1 of the market grid is 厨具, and its name becomes the search intent's keyword
		// extra.
		makerts.performItemClick(makerts.getChildAt(1), 1, 1);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("厨具", search.getStringExtra("keyword"));

		// The trade stand-in fails, so the product opens its URL in WebActivity.
		products.performItemClick(products.getChildAt(0), 0, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The product's URL goes in as the intent's data, not as an extra.
		assertEquals("http://www.cookbook.example/item.aspx?id=520008", web.getDataString());

		tab.findViewById(R.id.cart).performClick();
		tab.findViewById(R.id.order).performClick();
		// Neither the cart nor the order tap starts an activity, so no intent is queued.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineAndLastPage() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared before the activity is built, so the first product load runs
		// offline and the grid stays empty.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = market(main);
		GridView products = tab.findViewById(R.id.products);
		View empty = tab.findViewById(R.id.empty_dialog);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.net_failed), lastToast());

		// Back online, the empty view reloads from page 1; past the last page only a toast shows.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The click on the empty view reloads page one, now online.
		empty.performClick();
		waitUntil(() -> products.getCount() == 10 && empty.getVisibility() == View.GONE);
		pullUp(tab.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> products.getCount() == 14);
		pullUp(tab.findViewById(R.id.pull_refresh_scrollview));
		// A second pull-up after 14 rows goes past the last page, so only the load_finished toast
		// appears.
		waitUntil(() -> toast().equals(main.getString(R.string.load_finished)));
		assertEquals(14, products.getCount());

		// Offline with products shown: they stay, with the net_failed toast and no empty view.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// This pull-up runs offline, with 14 products already shown.
		pullUp(tab.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> toast().equals(main.getString(R.string.net_failed)));
		assertEquals(14, products.getCount());
		// The empty view stays hidden because the grid still has products.
		assertEquals(View.GONE, empty.getVisibility());
	}

	/** The market tab's view, after switching the main screen to it. */
	static View market(MainActivity main) {
		main.findViewById(R.id.makert).performClick();
		// getView() is null until the fragment has been added and its view created, so tab() is
		// polled until then.
		waitUntil(() -> tab(main) != null);
		return tab(main);
	}

	private static View tab(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof MakertFragment) {
				return fragment.getView();
			}
		}
		return null;
	}
}
