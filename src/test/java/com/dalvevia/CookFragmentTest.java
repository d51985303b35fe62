/*
 * Drives the main screen's cook tab under Robolectric and checks its menu tabs, the recipes each
 * tab's page loads, paging by pull-up and refresh, and the offline cases. Each test builds a
 * MainActivity and reaches a tab's page through the pager's CookPagerAdapter, by way of page and
 * list, which first wait until the adapter holds more than one page. Checks wait on list titles or
 * the last toast, since a load may still be running when a click returns. The first test's steps
 * depend on their order: the tab chosen in one MainActivity must still be chosen in the next one
 * built.
 */
package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvevia.adapter.CookPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dalvevia.RefreshLists.refresh;
import static com.dalvevia.RefreshLists.titles;
import static com.dalvevia.RefreshLists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the cook tab's menu tabs, their recipe pages and the remembered tab; the paging rules. */
public class CookFragmentTest extends AppTestBase {

	@Test
	public void showsMenuTabsWithRecipesAndRemembersTheChosenTab() {
		// The controller is kept so the activity can be paused, stopped and destroyed later,
		// before the second MainActivity is built.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		final ListView recommend = list(activity, 0);
		// The recommend tab comes first, then the three shown menus in their stored order.
		assertEquals(Arrays.asList(activity.getString(R.string.recommend), "家常菜", "川菜", "豆腐"),
				texts(activity.findViewById(R.id.menu_view)));
		// Ten titles is one full first page of the recommend tab.
		waitUntil(() -> titles(recommend).size() == 10);
		assertEquals(Arrays.asList("番茄炒蛋", "宫保鸡丁", "红烧肉"), titles(recommend).subList(0, 3));
		assertTrue(texts(recommend).contains("番茄炒蛋"));

		((ViewGroup) activity.findViewById(R.id.menu_view)).getChildAt(2).performClick();
		// Child 2 of menu_view is the third tab, 川菜; the pager index follows the child index, as
		// the check on getCurrentItem below shows.
		final ListView sichuan = list(activity, 2);
		waitUntil(() -> titles(sichuan).size() == 5);
		// Five recipes, fewer than a full page of ten, so the 川菜 tab holds a single short page.
		assertEquals(Arrays.asList("鱼香豆腐", "宫保鸡丁", "鱼香肉丝", "麻婆豆腐", "辣子鸡"), titles(sichuan));
		assertEquals(2, pager(activity).getCurrentItem());
		// The first activity is torn down here, so the next MainActivity has to get tab 2 back
		// from what was remembered.
		controller.pause().stop().destroy();

		// A recipe search's sort tabs, MenuViews too, leave the chosen tab as it was.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(activity, SearchActivity.class).putExtra("keyword", "豆腐")).setup().get();
		((ViewGroup) search.findViewById(R.id.menu_view)).getChildAt(1).performClick();
		// This new MainActivity must open on tab 2, not on child 1 as clicked in the search
		// screen.
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView chosen = list(again, 2);
		// Both conditions share one wait because the pager's position and the page's rows can
		// arrive at different times.
		waitUntil(() -> pager(again).getCurrentItem() == 2 && titles(chosen).size() == 5);
	}

	@Test
	public void loadsPageAfterPageUntilFinishedAndRefreshStartsAgainAtPageOne() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = list(activity, 0);
		waitUntil(() -> titles(list).size() == 10);
		pullUp((View) list.getParent());
		waitUntil(() -> titles(list).size() == 20);
		// Index 10 is the first title of page two: 10 rows from page one, then the next ones.
		assertEquals("豆腐鲫鱼汤", titles(list).get(10));
		pullUp((View) list.getParent());
		// 22 = 10 + 10 + 2, so the third page is a short last page.
		waitUntil(() -> titles(list).size() == 22);
		pullUp((View) list.getParent());
		// A pull-up past the last page adds no rows and only shows load_finished.
		waitUntil(() -> toast().equals(activity.getString(R.string.load_finished)));
		assertEquals(22, titles(list).size());

		// After a refresh the list drops from 22 back to 10. Page one replaces the rows instead of
		// adding to them, and the next pull-up loads page two again, so the page count starts over
		// too.
		refresh(list);
		waitUntil(() -> titles(list).size() == 10);
		pullUp((View) list.getParent());
		waitUntil(() -> titles(list).size() == 20);
		assertEquals("豆腐鲫鱼汤", titles(list).get(10));
	}

	@Test
	public void offlineKeepsShownRecipesAndAnEmptyTabOffersRetry() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView recommend = list(activity, 0);
		waitUntil(() -> titles(recommend).size() == 10);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The online network info is kept so it can be restored later for the retry.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		refresh(recommend);
		waitUntil(() -> toast().equals(activity.getString(R.string.net_failed)));
		// A failed refresh with rows on screen keeps all 10 rows and leaves the empty view hidden.
		assertEquals(10, titles(recommend).size());
		assertEquals(View.GONE, page(activity, 0).findViewById(R.id.empty_dialog).getVisibility());

		// Clearing the toasts makes the net_failed check below prove that the empty tab's own load
		// showed the toast.
		ShadowToast.reset();
		((ViewGroup) activity.findViewById(R.id.menu_view)).getChildAt(1).performClick();
		// Tab 1 (家常菜) has not loaded yet, so offline its page has no rows and shows empty_dialog.
		final View retry = page(activity, 1).findViewById(R.id.empty_dialog);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.net_failed), toast());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Clicking the empty view retries; with the network back it loads page one and hides the
		// view again.
		retry.performClick();
		final ListView homely = list(activity, 1);
		waitUntil(() -> titles(homely).size() == 10);
		assertEquals(View.GONE, retry.getVisibility());
	}

	private static ViewPager pager(MainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	/** The recipe page of the tab at index, once the tabs are in. */
	private static View page(final MainActivity activity, int index) {
		// A count above one means the menu tabs have been added after recommend.
		waitUntil(() -> pager(activity).getAdapter() != null && pager(activity).getAdapter().getCount() > 1);
		return ((CookPagerAdapter) pager(activity).getAdapter()).getCookAdapterView(index);
	}

	private static ListView list(MainActivity activity, int index) {
		return (ListView) page(activity, index).findViewById(R.id.list);
	}
}
