/*
 * Checks when MenuInitTask reloads the menu and menu-type tables. ConfigManager's stored versions
 * and the DB managers set up each case, and the test also covers the task's offline branch as the
 * main screen shows it. load() runs the shared task and waits for its listener. In the first test
 * each step builds on the tables and versions the previous step left.
 */
package com.dalvevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.dalvevia.config.ConfigManager;
import com.dalvevia.cook.Menu;
import com.dalvevia.cook.database.MenuDBManager;
import com.dalvevia.cook.database.MenuTypeDBManager;
import com.dalvevia.task.MenuInitTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MenuInitTask's version rules, and its offline branch as the cook tab shows it. */
public class MenuInitTaskTest extends AppTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final MenuDBManager menus = new MenuDBManager();
	private final MenuTypeDBManager menuTypes = new MenuTypeDBManager();

	@Test
	public void reloadsATableOnlyWhenEmptyOrTheServerVersionIsNewer() {
		// A first load onto empty tables fills both of them and stores version 1 for each.
		load();
		assertEquals(2, menuTypes.getMenuTypes(context).size());
		assertEquals(Arrays.asList("家常菜", "川菜", "豆腐"), shown());
		assertEquals(1, ConfigManager.getMenuVersion(context));
		assertEquals(1, ConfigManager.getMenuTypeVersion(context));

		Menu homely = menus.getMenu(context, "13");
		homely.setShow(false);
		menus.updateMenu(context, homely);
		// With 家常菜 (id "13") hidden and type "2" deleted, both tables are non-empty and their
		// versions match, so the load keeps both edits.
		menuTypes.deleteMenuType(context, "2");
		load();
		assertEquals(Arrays.asList("川菜", "豆腐"), shown());
		assertEquals(1, menuTypes.getMenuTypes(context).size());

		// A stored menu version of 0 is older, so the menus reload and 家常菜 is shown again; the
		// types table keeps its one row because its version still matches.
		ConfigManager.setMenuVersion(context, 0);
		load();
		assertEquals(Arrays.asList("家常菜", "川菜", "豆腐"), shown());
		assertEquals(1, menuTypes.getMenuTypes(context).size());

		// 家常菜 is hidden again and both versions are set to 5. The menus are then not reloaded and
		// 家常菜 stays hidden, while the cleared types table is empty and so is reloaded to two rows
		// despite its version.
		menus.updateMenu(context, homely);
		ConfigManager.setMenuVersion(context, 5);
		ConfigManager.setMenuTypeVersion(context, 5);
		menuTypes.clearMenuTypes(context);
		load();
		assertEquals(Arrays.asList("川菜", "豆腐"), shown());
		assertEquals(2, menuTypes.getMenuTypes(context).size());
	}

	@Test
	public void offlineStartShowsTheRetryThatLoadsMenusOnceOnline() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// No network before the activity starts, so the task's first load fails.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View retry = activity.findViewById(R.id.empty_dialog);
		waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.progress_dialog).getVisibility());
		// The failed load wrote no menus.
		assertTrue(menus.isEmpty(context));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		retry.performClick();
		// Four tabs: recommend plus the three shown menus.
		waitUntil(() -> texts(activity.findViewById(R.id.menu_view)).size() == 4);
		assertEquals(View.GONE, retry.getVisibility());
	}

	/** Runs the shared task as the screens do and waits for its call back. */
	private void load() {
		// A one-element array lets the lambda set the flag, since a captured local must be
		// effectively final.
		final boolean[] told = { false };
		MenuInitTask task = MenuInitTask.getInstance(context);
		// The listener is added before loadMenus, so a call back that comes during the load is
		// still caught.
		task.addOnMenuListeners(() -> told[0] = true);
		task.loadMenus();
		waitUntil(() -> told[0]);
	}

	private List<String> shown() {
		List<String> names = new ArrayList<String>();
		for (Menu menu : menus.getShowMenus(context)) {
			names.add(menu.getName());
		}
		return names;
	}
}
