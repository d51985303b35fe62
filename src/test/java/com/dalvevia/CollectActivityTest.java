/*
 * Collects recipes from the detail page's action bar and checks CollectActivity's listing, detail
 * link, edit-mode delete, and that a refresh picks up collects changed elsewhere.
 * pagesAndEditRules is static and takes the activity, the id of its row checkbox and a predicate
 * over stored ids, so BasketActivityTest runs the same sequence on its own screen. That sequence
 * expects twelve stored rows named 菜1..菜12, and each row count it waits for follows from the
 * deletes made in the steps before it. cook opens a recipe detail and waits until its title is
 * filled.
 */
package com.dalvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.cook.Collect;
import com.dalvevia.cook.database.CollectDBManager;
import com.dalvevia.social.SocialType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.Predicate;

import static com.dalvevia.CookActivityTest.rows;
import static com.dalvevia.RefreshLists.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the detail bar's collect, and CollectActivity's pages, refresh, edit mode and delete.
 */
public class CollectActivityTest extends AppTestBase {

	private final CollectDBManager collects = new CollectDBManager();

	@Test
	public void collectsFromDetailAndDeletesInEditMode() {
		CookActivity cook = null;
		for (int id = 1; id <= 3; id++) {
			cook = cook(id);
			cook.findViewById(R.id.action_collect).performClick();
			// Each click on a recipe that is not collected stores it and switches the icon to the
			// selected drawable.
			assertEquals(R.drawable.collect_action_selected, shadowOf(((ImageView) cook.findViewById(R.id.action_collect_iv)).getDrawable()).getCreatedFromResId());
		}
		// A second click on recipe 3's detail uncollects it, so the store holds recipes 1 and 2
		// only.
		cook.findViewById(R.id.action_collect).performClick();
		assertEquals(R.drawable.collect_action, shadowOf(((ImageView) cook.findViewById(R.id.action_collect_iv)).getDrawable()).getCreatedFromResId());
		assertTrue(collects.isExist(RuntimeEnvironment.getApplication(), "1", SocialType.Cook.name()));
		assertFalse(collects.isExist(RuntimeEnvironment.getApplication(), "3", SocialType.Cook.name()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.self).performClick();
		// The collect row belongs to the self fragment, which only appears after the looper runs.
		waitUntil(() -> main.findViewById(R.id.collect) != null);
		main.findViewById(R.id.collect).performClick();
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.list);
		waitUntil(() -> texts(list).containsAll(List.of("麻婆豆腐", "家常豆腐")));
		// Only the recipes still collected are listed; the uncollected third is absent.
		assertFalse(texts(list).contains("香煎豆腐"));

		list.getChildAt(1).findViewById(R.id.cook_detail).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(CookActivity.class.getName(), opened.getComponent().getClassName());
		// The second row opens the detail of recipe 2.
		assertEquals(2, opened.getIntExtra("id", 0));

		activity.findViewById(R.id.edit).performClick();
		activity.findViewById(R.id.select).performClick();
		// With every row selected, the select button reads selectNone so that its next press
		// clears them.
		assertEquals(activity.getString(R.string.selectNone), ((TextView) activity.findViewById(R.id.select)).getText().toString());
		activity.findViewById(R.id.delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.delete_title), ((TextView) dialog.getWindow().findViewById(R.id.dialog_title)).getText().toString());
		dialog.getWindow().findViewById(R.id.dialog_sure).performClick();
		// The delete runs in the background; the empty view shows once the list is empty.
		waitUntil(() -> activity.findViewById(R.id.empty_dialog).getVisibility() == View.VISIBLE);
		assertTrue(collects.isEmpty(activity));

		// A recipe collected and then uncollected in its detail leaves the list on a refresh.
		CookActivity again = cook(1);
		again.findViewById(R.id.action_collect).performClick();
		// The list only sees a collect made in another activity after it is refreshed.
		RefreshLists.refresh(list);
		waitUntil(() -> texts(list).contains("麻婆豆腐"));
		again.findViewById(R.id.action_collect).performClick();
		RefreshLists.refresh(list);
		waitUntil(() -> !texts(list).contains("麻婆豆腐"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_dialog).getVisibility());
	}

	@Test
	public void pagesAndEditRules() {
		for (int i = 1; i <= 12; i++) {
			Collect collect = new Collect();
			collect.setId(i + "");
			collect.setName("菜" + i);
			collect.setType(SocialType.Cook.name());
			collects.addCollect(RuntimeEnvironment.getApplication(), collect);
		}
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class).setup().get();
		pagesAndEditRules(activity, R.id.collect_select, id -> collects.isExist(activity, id, SocialType.Cook.name()));
	}

	/**
	 * The rules CollectActivity and BasketActivity share, over twelve stored rows "菜1".."菜12" with
	 * ids 1..12: pages of ten, edit mode, selection, the confirm dialog and the delete.
	 */
	static void pagesAndEditRules(Activity activity, int box, Predicate<String> stored) {
		ListView list = activity.findViewById(R.id.list);
		// The first page holds ten of the twelve rows.
		waitUntil(() -> rows(list) == 10);
		pullUp(activity.findViewById(R.id.pull_refresh_listview));
		waitUntil(() -> rows(list) == 12);
		pullUp(activity.findViewById(R.id.pull_refresh_listview));
		// A second pull finds nothing more and shows load_finished, and the count stays at 12.
		waitUntil(() -> toast().equals(activity.getString(R.string.load_finished)));
		assertEquals(12, rows(list));

		// Nothing selected: a toast, no dialog; back leaves edit mode only.
		activity.findViewById(R.id.edit).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.operation).getVisibility());
		activity.findViewById(R.id.delete).performClick();
		assertEquals(activity.getString(R.string.delete_empty), lastToast());
		// No dialog has been shown in this test, so none is recorded.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onBackPressed();
		// Back only leaves edit mode here; the activity does not finish and the operation bar is
		// hidden.
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.operation).getVisibility());

		// A long press enters edit mode with its row selected; cancel keeps it stored.
		list.setSelection(0);
		// Scrolls to the top so that child 0 is row 菜1 and child 1 is 菜2.
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		list.getChildAt(0).findViewById(R.id.cook_detail).performLongClick();
		// A long press enters edit mode with only the pressed row selected.
		waitUntil(() -> checked(list, box, 0) && !checked(list, box, 1));
		activity.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_cancel).performClick();
		// Cancelling the dialog deletes nothing, so id 1 is still stored.
		assertTrue(stored.test("1"));

		// Select all, then none, then one box by hand: only that row goes, and the page stays.
		activity.findViewById(R.id.select).performClick();
		waitUntil(() -> checked(list, box, 1));
		activity.findViewById(R.id.select).performClick();
		assertEquals(activity.getString(R.string.selectAll), ((TextView) activity.findViewById(R.id.select)).getText().toString());
		// The second select press clears every box and the button goes back to selectAll.
		waitUntil(() -> !checked(list, box, 0));
		list.getChildAt(1).findViewById(box).performClick();
		activity.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
		// Only 菜2 was checked by hand, so one row goes: 12 - 1 = 11 rows, and edit mode ends after
		// the delete.
		waitUntil(() -> rows(list) == 11);
		assertFalse(stored.test("2"));
		assertTrue(stored.test("1"));
		assertEquals(View.GONE, activity.findViewById(R.id.operation).getVisibility());

		// Select all reaches rows off screen; with fewer than ten left the list reloads page 1.
		activity.findViewById(R.id.edit).performClick();
		activity.findViewById(R.id.select).performClick();
		waitUntil(() -> checked(list, box, 1));
		// Unchecks 菜1 and 菜3, now at children 0 and 1, so the other nine, including 菜12 off
		// screen, stay selected.
		list.getChildAt(0).findViewById(box).performClick();
		list.getChildAt(1).findViewById(box).performClick();
		activity.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
		// 11 - 9 = 2 rows remain; fewer than ten left means page 1 is loaded again, showing just
		// 菜1 and 菜3.
		waitUntil(() -> rows(list) == 2);
		assertEquals(List.of("菜1", "菜3"), List.of(name(list, 0), name(list, 1)));
		assertTrue(stored.test("3"));
		assertFalse(stored.test("12"));
	}

	private static boolean checked(ListView list, int box, int row) {
		// The row must be on screen, because only laid-out children are read.
		return ((CheckBox) list.getChildAt(row).findViewById(box)).isChecked();
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.cook)).getText().toString();
	}

	/** The recipe detail as a list row opens it, once its recipe is shown. */
	static CookActivity cook(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookActivity.class).putExtra("id", id);
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, intent).setup().get();
		// An empty title means the recipe has not arrived from the server yet.
		waitUntil(() -> ((TextView) cook.findViewById(R.id.title)).getText().length() > 0);
		return cook;
	}
}
