/*
 * Fills the basket from recipe detail pages or straight through BasketDBManager, then checks
 * BasketActivity's rows, folding, ingredient and detail links, edit-mode delete, paging, and the
 * toast shown when the store cannot be written. The same manager that seeds rows is used to check
 * what remains stored, so the assertions look at the database itself and not only at the screen.
 * Recipe details come from CollectActivityTest.cook, which waits until each recipe has loaded.
 */
package com.dalvevia;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.cook.Basket;
import com.dalvevia.cook.database.BasketDBManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: the detail's basket_add, and BasketActivity's rows, folds, links, edit mode and delete. */
public class BasketActivityTest extends AppTestBase {

	/**
	 * Takes a context on every call, so one instance serves both the detail pages and
	 * BasketActivity.
	 */
	private final BasketDBManager baskets = new BasketDBManager();

	@Test
	public void addsIngredientsFromDetailAndListsThem() {
		CookActivity cook = CollectActivityTest.cook(1);
		cook.findViewById(R.id.basket_add).performClick();
		// The first add of recipe 1 succeeds; adding it a second time reports basket_add_exist and
		// stores nothing new.
		assertEquals(cook.getString(R.string.basket_add_successed), lastToast());
		cook.findViewById(R.id.basket_add).performClick();
		assertEquals(cook.getString(R.string.basket_add_exist), lastToast());
		CollectActivityTest.cook(2).findViewById(R.id.basket_add).performClick();

		cook.findViewById(R.id.basket).performClick();
		BasketActivity activity = Robolectric.buildActivity(BasketActivity.class, shadowOf(cook).getNextStartedActivity()).setup().get();
		ListView list = activity.findViewById(R.id.list);
		// The list fills in the background, so the test waits until recipe 1's name and
		// ingredients and recipe 2's name are all shown.
		waitUntil(() -> texts(list).containsAll(List.of("麻婆豆腐", "嫩豆腐", "1块", "牛肉末", "郫县豆瓣酱", "家常豆腐")));

		View row = list.getChildAt(0);
		row.findViewById(R.id.basket_arrow).performClick();
		// texts skips views that are not visible, so folded ingredient names drop out of the row's
		// texts.
		assertFalse(texts(row).contains("嫩豆腐"));
		row.findViewById(R.id.basket_arrow).performClick();
		assertTrue(texts(row).contains("嫩豆腐"));

		((ViewGroup) row.findViewById(R.id.ingredients)).getChildAt(1).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("牛肉末", search.getStringExtra("keyword"));
		row.findViewById(R.id.cook_detail).performClick();
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("id", 0));

		activity.findViewById(R.id.edit).performClick();
		activity.findViewById(R.id.select).performClick();
		activity.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_sure).performClick();
		// Once every row is selected and deleted, the list shows its empty view and the store
		// holds no baskets.
		waitUntil(() -> activity.findViewById(R.id.empty_dialog).getVisibility() == View.VISIBLE);
		assertTrue(baskets.isEmpty(activity));
	}

	@Test
	public void pagesEditRulesAndStoreFailure() {
		for (int i = 1; i <= 12; i++) {
			Basket basket = new Basket();
			basket.setCookId(i + "");
			basket.setCookName("菜" + i);
			// Rows 1..5 store one "name,count" pair; rows 6..12 store a bare name, which makes no
			// ingredient row.
			basket.setIngredients(i <= 5 ? "盐,1克" : "盐");
			baskets.addBasket(RuntimeEnvironment.getApplication(), basket);
		}
		BasketActivity activity = Robolectric.buildActivity(BasketActivity.class).setup().get();
		// The first row folded and scrolled away, the rows its view is recycled into show unfolded,
		// and a recycled row of a basket with no well-formed pair lists no ingredients.
		ListView list = activity.findViewById(R.id.list);
		// More than one child means the first page has been laid out.
		waitUntil(() -> list.getChildCount() > 1);
		list.getChildAt(0).findViewById(R.id.basket_arrow).performClick();
		scrollToEnd(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ViewGroup ingredients = row.findViewById(R.id.ingredients);
			// Recycled views must not keep the folded state of the first row; views without an
			// ingredients container, such as a footer, are skipped.
			assertTrue(ingredients == null || ingredients.getVisibility() == View.VISIBLE);
			if (ingredients != null) {
				// The number n is read from the row name "菜n" by dropping its first character, and
				// decides whether one ingredient row or none is expected.
				int n = Integer.parseInt(((TextView) row.findViewById(R.id.cook)).getText().toString().substring(1));
				assertEquals(n <= 5 ? 1 : 0, ingredients.getChildCount());
			}
		}
		CollectActivityTest.pagesAndEditRules(activity, R.id.basket_select, id -> baskets.isExist(activity, id));

		// A store that cannot be written shows the failure toast.
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("com.dalvevia.cook.db"), null)) {
			db.execSQL("drop table basket");
		}
		CookActivity cook = CollectActivityTest.cook(4);
		cook.findViewById(R.id.basket_add).performClick();
		assertEquals(cook.getString(R.string.basket_add_failed), lastToast());
	}
}
