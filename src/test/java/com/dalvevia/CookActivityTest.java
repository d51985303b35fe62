package com.dalvevia;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.adapter.CookPagerAdapter;
import com.dalvevia.view.LinearLayoutForListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: the recipe detail opened from the cook tab; which ingredient parts make rows; the offline start. */
public class CookActivityTest extends AppTestBase {

	@Test
	public void showsRecipeOpenedFromCookTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		View row = row(list, 4);
		assertEquals("麻婆豆腐", texts(row).get(0)); // the fifth most read
		list.performItemClick(row, 4, 4);
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView title = cook.findViewById(R.id.title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals("麻婆豆腐", title.getText().toString());
		assertEquals(cook.getString(R.string.blank) + "麻辣鲜香，豆腐嫩滑，是一道下饭的川味家常菜。", ((TextView) cook.findViewById(R.id.imtro)).getText().toString());
		final ImageView album = cook.findViewById(R.id.album);
		// The server's 64x64 picture replaces the 96x64 default.
		waitUntil(() -> ((BitmapDrawable) album.getDrawable()).getBitmap().getWidth() == 64);

		// The ingredients, then the burden, one row per "name,count"; the arrow folds them.
		LinearLayoutForListView ingredients = cook.findViewById(R.id.ingredients);
		assertEquals(Arrays.asList("嫩豆腐", "1块", "牛肉末", "100克", "郫县豆瓣酱", "1勺", "花椒粉", "少许", "蒜末", "1勺", "水淀粉", "适量"), texts(ingredients));
		View arrow = cook.findViewById(R.id.basket_arrow);
		arrow.performClick();
		assertEquals(View.GONE, ingredients.getVisibility());
		assertTrue(is(arrow.getBackground(), R.drawable.arrow_down));
		arrow.performClick();
		assertEquals(View.VISIBLE, ingredients.getVisibility());
		assertTrue(is(arrow.getBackground(), R.drawable.arrow_up));

		// A tap on the second step opens the pager on it; back closes the pager only.
		LinearLayoutForListView steps = cook.findViewById(R.id.steps);
		assertEquals(3, steps.getChildCount());
		steps.getChildAt(1).performClick();
		ViewPager pager = cook.findViewById(R.id.pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pages(pager).contains(Arrays.asList("2/3", "热油炒香牛肉末，加豆瓣酱和蒜末炒出红油。")));
		// Each step page fills the pager, its text about as wide.
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertTrue(pager.getChildAt(i).findViewById(R.id.step).getWidth() > pager.getWidth() * 3 / 4);
		}
		cook.onBackPressed();
		assertEquals(View.GONE, pager.getVisibility());
		assertFalse(cook.isFinishing());

		// Recommended recipes: ten, the last two on pulling up, then load_finished.
		final LinearLayoutForListView recommends = cook.findViewById(R.id.recommends);
		waitUntil(() -> recommends.getChildCount() == 10);
		assertEquals("家常豆腐", texts(recommends.getChildAt(0)).get(0));
		pullUp(cook.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> recommends.getChildCount() == 12);
		assertEquals("锅塌豆腐", texts(recommends.getChildAt(10)).get(0));
		pullUp(cook.findViewById(R.id.pull_refresh_scrollview));
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(cook.getString(R.string.load_finished), lastToast());
		assertEquals(12, recommends.getChildCount());
		recommends.getChildAt(10).performClick();
		assertEquals(11, shadowOf(cook).getNextStartedActivity().getIntExtra("id", 0));
	}

	@Test
	public void loadsAfterOfflineStartAndKeepsOnlyNameCountPairs() {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo network = online(null);
		// 锅塌豆腐 as a recommended row opens it; its parts: "老豆腐,1块;;鸡蛋,2个" and "面粉,适量,拍粉用;盐,少许;高汤,1碗".
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, new Intent(context, CookActivity.class).putExtra("id", 11)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.net_failed), lastToast());
		View empty = cook.findViewById(R.id.empty_dialog);
		assertEquals(View.VISIBLE, empty.getVisibility());

		online(network);
		empty.performClick();
		final TextView title = cook.findViewById(R.id.title);
		waitUntil(() -> title.getText().length() > 0);
		assertEquals(View.GONE, empty.getVisibility());
		// The empty part and the three-part "面粉,适量,拍粉用" make no row.
		assertEquals(Arrays.asList("老豆腐", "1块", "鸡蛋", "2个", "盐", "少许", "高汤", "1碗"), texts(cook.findViewById(R.id.ingredients)));
	}

	/** The list of the shown tab of the cook tab, once it has recipes. */
	static ListView cookList(MainActivity main) {
		final ViewPager pager = main.findViewById(R.id.pager);
		waitUntil(() -> pager.getAdapter() != null && rows(list(pager)) > 0);
		return list(pager);
	}

	private static ListView list(ViewPager pager) {
		return ((CookPagerAdapter) pager.getAdapter()).getCookAdapterView(pager.getCurrentItem()).findViewById(R.id.list);
	}

	/** The number of items of the list, without its header and footer rows. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row of the list at the position, scrolled into view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Sets the active network (null: offline) and returns the one it replaces. */
	static NetworkInfo online(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo old = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(network);
		return old;
	}

	/** Whether the drawable was made from the resource (drawables of one resource share their state). */
	static boolean is(Drawable drawable, int id) {
		return drawable.getConstantState() == RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
	}

	private static List<List<String>> pages(ViewGroup pager) {
		List<List<String>> pages = new ArrayList<List<String>>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(texts(pager.getChildAt(i)));
		}
		return pages;
	}
}
