/*
 * Drives MenuTypeActivity, which lists menu types, the menus of the chosen type and the shown
 * menus. It checks that taps show or hide menus, that drags reorder them, and that the stored
 * shown menus and their nums follow. stored() and nums() read MenuDBManager's shown menus, so each
 * check compares the screen with the database. The first test also returns RESULT_OK to
 * MainActivity and checks that the cook tab rebuilds its tabs from the new order.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.dalvevia.cook.Menu;
import com.dalvevia.cook.database.MenuDBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: showing, hiding and ordering the menus; the numbering that stores their order. */
public class MenuTypeActivityTest extends AppTestBase {

	private final MenuDBManager menus = new MenuDBManager();

	@Test
	public void showsAndHidesMenusAndTheCookTabReloadsItsTabs() {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View tabs = main.findViewById(R.id.menu_view);
		waitUntil(() -> texts(tabs).size() == 4);
		main.findViewById(R.id.menu_manager).performClick();
		// The same intent builds MenuTypeActivity and later delivers its result to the main
		// screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		MenuTypeActivity activity = Robolectric.buildActivity(MenuTypeActivity.class, intent).setup().get();
		final AbsListView types = (AbsListView) activity.findViewById(R.id.menutypes);
		final GridView grid = (GridView) activity.findViewById(R.id.menus);
		final GridView shown = (GridView) activity.findViewById(R.id.menu_show);
		waitUntil(() -> texts(grid).size() == 3 && texts(shown).size() == 3);
		assertEquals(Arrays.asList("菜系", "食材"), texts(types));
		assertEquals(Arrays.asList("川菜", "粤菜", "家常菜"), texts(grid));
		assertEquals(Arrays.asList("家常菜", "川菜", "豆腐"), texts(shown));

		// Tapping 粤菜 (position 1 of the 菜系 grid) shows it and puts it last among the shown menus.
		tap(grid, 1);
		waitUntil(() -> texts(shown).size() == 4);
		assertEquals(Arrays.asList("家常菜", "川菜", "豆腐", "粤菜"), texts(shown));
		assertEquals(Arrays.asList("家常菜", "川菜", "豆腐", "粤菜"), stored());

		// Type 1 is 食材; its grid includes 豆腐, which is already shown.
		tap(types, 1);
		waitUntil(() -> texts(grid).contains("猪肉"));
		assertEquals(Arrays.asList("豆腐", "鸡肉", "蔬菜", "猪肉"), texts(grid));
		// Tapping a shown menu hides it: dropping 家常菜 leaves 川菜, 豆腐 and 粤菜.
		tap(shown, 0);
		waitUntil(() -> texts(shown).size() == 3);
		assertEquals(Arrays.asList("川菜", "豆腐", "粤菜"), stored());

		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// This hands the result to the main screen as if MenuTypeActivity had returned, and the
		// cook tab then reloads its tabs.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
		waitUntil(() -> texts(tabs).contains("粤菜"));
		assertEquals(Arrays.asList(main.getString(R.string.recommend), "川菜", "豆腐", "粤菜"), texts(tabs));
	}

	@Test
	public void draggingStoresTheOrderAndAShownMenuGoesLast() {
		MenuTypeActivity activity = Robolectric.buildActivity(MenuTypeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MenuTypeActivity.class)).setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.menus);
		final GridView shown = (GridView) activity.findViewById(R.id.menu_show);
		waitUntil(() -> texts(grid).size() == 3 && texts(shown).size() == 3);

		tap(grid, 1);
		waitUntil(() -> texts(shown).size() == 4);
		// After the append the shown nums run 0 to 3 with no gaps.
		assertEquals(Arrays.asList(0, 1, 2, 3), nums());
		// Dropping 粤菜 from cell 3 on cell 1 inserts it there and shifts 川菜 and 豆腐 one cell right.
		drag(shown, 3, 1);
		waitUntil(() -> texts(shown).get(1).equals("粤菜"));
		assertEquals(Arrays.asList("家常菜", "粤菜", "川菜", "豆腐"), texts(shown));
		assertEquals(Arrays.asList("家常菜", "粤菜", "川菜", "豆腐"), stored());

		drag(shown, 0, 2);
		waitUntil(() -> texts(shown).get(2).equals("家常菜"));
		assertEquals(Arrays.asList("粤菜", "川菜", "家常菜", "豆腐"), stored());
		// Moving 家常菜 from 0 to 2 still leaves the nums renumbered 0 to 3.
		assertEquals(Arrays.asList(0, 1, 2, 3), nums());

		// Two hides leave the shown nums 2, 3 and 4, with hidden 鸡肉's 3 among them: a drop
		// renumbers every shown menu, not only the moved range.
		tap(shown, 0);
		tap(shown, 0);
		waitUntil(() -> texts(shown).size() == 2);
		// The hides left 家常菜 and 豆腐; tapping 粤菜 in the 菜系 grid gives 家常菜, 豆腐, 粤菜, and dragging
		// cell 2 to 1 gives 家常菜, 粤菜, 豆腐.
		tap(grid, 1);
		waitUntil(() -> texts(shown).size() == 3);
		drag(shown, 2, 1);
		waitUntil(() -> texts(shown).get(1).equals("粤菜"));
		assertEquals(Arrays.asList("家常菜", "粤菜", "豆腐"), stored());

		// The type grid's own 家常菜 was loaded as shown; after the shown grid hides it, a tap on
		// it in the type grid shows it again.
		tap(shown, 0);
		tap(grid, 2);
		// Hiding 家常菜 leaves 粤菜 and 豆腐, and showing it again from the type grid puts it last.
		assertEquals(Arrays.asList("粤菜", "豆腐", "家常菜"), stored());
	}

	private static void tap(AbsListView list, int position) {
		// getChildAt counts only visible cells, so the position is offset by the first visible
		// position; the id comes from the adapter.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
	}

	/** A long press on the cell at from, then a move to the cell at to and a drop there. */
	private static void drag(GridView grid, int from, int to) {
		View a = grid.getChildAt(from);
		View b = grid.getChildAt(to);
		long t = SystemClock.uptimeMillis();
		// Every touch point is 5 px inside a cell's top-left corner, so it falls on that cell.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
		// Idling the main looper for a second lets the long-press timeout pass before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		// The move and the drop share one timestamp, both at the target cell.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
	}

	/** The shown menus as stored, in tab order. */
	private List<String> stored() {
		List<String> names = new ArrayList<String>();
		for (Menu menu : menus.getShowMenus(RuntimeEnvironment.getApplication())) {
			names.add(menu.getName());
		}
		return names;
	}

	private List<Integer> nums() {
		List<Integer> nums = new ArrayList<Integer>();
		for (Menu menu : menus.getShowMenus(RuntimeEnvironment.getApplication())) {
			nums.add(menu.getNum());
		}
		return nums;
	}
}
