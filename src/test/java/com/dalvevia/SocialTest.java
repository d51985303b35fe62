/*
 * Tests likes and shares on the home list's recipe rows, on CookActivity's action bar, on
 * WebActivity's more menu and on the self tab. The list and row helpers come from
 * CookActivityTest. Each click sends a request to the test server, and the tests wait until the
 * shown count changes. The third test reuses one row view for another recipe before the answers
 * arrive. It checks that the answers update the adapter's entry for the clicked recipe, not
 * whatever the row shows by then.
 */
package com.dalvevia;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.adapter.CookAdapter;
import com.dalvevia.config.ConfigManager;
import com.dalvevia.http.HttpHelper;
import com.dalvevia.social.user.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.dalvevia.CookActivityTest.cookList;
import static com.dalvevia.CookActivityTest.is;
import static com.dalvevia.CookActivityTest.online;
import static com.dalvevia.CookActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 likes and J6 shares from a recipe row, the detail bar, the web page and the self tab; an answer
 * updates only the recipe it belongs to.
 */
public class SocialTest extends AppTestBase {

	@Test
	public void likesFromRowAndDetailBar() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		View row = row(list, 4); // 麻婆豆腐, 230 likes
		final TextView liked = row.findViewById(R.id.liked);
		assertEquals("230", liked.getText().toString());
		assertTrue(is(liked.getCompoundDrawables()[0], R.drawable.unliked));
		// Liking sends a request, and only its answer raises the count and swaps the icon.
		liked.performClick();
		waitUntil(() -> liked.getText().toString().equals("231"));
		assertTrue(is(liked.getCompoundDrawables()[0], R.drawable.liked));

		// The detail screen loads its own counts and shows the like made from the row.
		list.performItemClick(row, 4, 4);
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView count = cook.findViewById(R.id.action_liked_tv);
		ImageView icon = cook.findViewById(R.id.action_liked_iv);
		waitUntil(() -> count.getText().toString().equals("231"));
		assertTrue(is(icon.getDrawable(), R.drawable.liked_action));
		cook.findViewById(R.id.action_liked).performClick();
		// A second tap on the bar unlikes, so the count drops back; it must stay visible.
		waitUntil(() -> count.getText().toString().equals("230") && count.getVisibility() == View.VISIBLE);
		assertTrue(is(icon.getDrawable(), R.drawable.unliked_action));

		// online(null) takes the device offline, so no request is sent.
		online(null);
		cook.findViewById(R.id.action_liked).performClick();
		assertEquals(cook.getString(R.string.net_failed), lastToast());
		// Offline, the count is neither hidden nor changed.
		assertEquals(View.VISIBLE, count.getVisibility());
		// Reset so the row's check sees only its own toast.
		ShadowToast.reset();
		liked.performClick();
		assertEquals(cook.getString(R.string.net_failed), lastToast());
		assertEquals(View.VISIBLE, liked.getVisibility());
	}

	@Test
	public void sharesRecipeWebPageAndApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		View row = row(list, 4); // 麻婆豆腐, 86 shares
		final TextView share = row.findViewById(R.id.share);
		share.performClick();
		// A row share goes from 86 to 87 once the server answers.
		waitUntil(() -> share.getText().toString().equals("87"));

		list.performItemClick(row, 4, 4);
		CookActivity cook = Robolectric.buildActivity(CookActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final TextView count = cook.findViewById(R.id.action_share_tv);
		// The detail bar shows the count already raised by the row.
		waitUntil(() -> count.getText().toString().equals("87"));
		cook.findViewById(R.id.action_share).performClick();
		waitUntil(() -> count.getText().toString().equals("88"));

		// The self tab recommends the app, and its about page opens the app's address in the web
		// page, which is shared too: two shares of that address.
		main.findViewById(R.id.self).performClick();
		// Runs pending main-looper work, so the self tab's rows are in place before main looks
		// them up.
		shadowOf(Looper.getMainLooper()).idle();
		// Recommend shares the app's address once.
		main.findViewById(R.id.self_recommend).performClick();
		main.findViewById(R.id.self_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.url).performClick();
		WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		web.findViewById(R.id.more).performClick();
		// The web page's more menu shares the same address, making a second share.
		web.findViewById(R.id.share).performClick();
		// Each share sent here is counted after those two.
		final String url = main.getString(R.string.app_url);
		final int[] sent = {0};
		// Each poll calls share, which sends one more share and returns the server's new total;
		// sent counts the calls so far. If both earlier shares are in, the first poll returns 3,
		// and 3 minus 1 is 2.
		waitUntil(() -> share(url) - ++sent[0] == 2);
	}

	@Test
	public void answersUpdateOnlyTheirRecipe() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = cookList(main);
		// The list wraps its adapter with header views, so the CookAdapter is unwrapped to call
		// getView and getCook directly.
		final CookAdapter adapter = (CookAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The row is built by the adapter itself, as on a scroll, rather than taken from the list.
		View row = adapter.getView(4, null, list); // 麻婆豆腐: 230 likes, 86 shares
		TextView liked = row.findViewById(R.id.liked);
		TextView share = row.findViewById(R.id.share);
		liked.performClick();
		share.performClick();
		// Before the answers arrive the row is reused for 番茄炒蛋 (350 likes, 130 shares), as on scrolling.
		adapter.getView(0, row, list);
		// Waits on the adapter's data for position 4, since the row no longer shows it.
		waitUntil(() -> adapter.getCook(4).getLikedCount() == 231 && adapter.getCook(4).getShareCount() == 87);
		assertEquals("350", liked.getText().toString());
		assertEquals("130", share.getText().toString());
		assertTrue(is(liked.getCompoundDrawables()[0], R.drawable.unliked));
		assertEquals(View.VISIBLE, liked.getVisibility());
		// The answers leave position 0's recipe unchanged.
		assertEquals(350, adapter.getCook(0).getLikedCount());
		// Shown again, 麻婆豆腐 has its new counts.
		adapter.getView(4, row, list);
		// Rebinding position 4 shows the counts the answers stored.
		assertEquals("231", liked.getText().toString());
		assertEquals("87", share.getText().toString());
		assertTrue(is(liked.getCompoundDrawables()[0], R.drawable.liked));
	}

	/** Shares the address as the app's signed request does; the server's count of its shares. */
	private static int share(String url) {
		try {
			// Builds an addShare request for the address with the current user's uid and type,
			// platform WEIXIN, and p set to ConfigManager.encrypt of uid and type joined by an
			// underscore.
			User user = User.getUser();
			return Integer.parseInt(HttpHelper.downloadViaHttp("https://www.cookbook-service.example/CookBookService.svc/addShare?code=" + URLEncoder.encode(url, "utf-8")
					+ "&type=Url&uid=" + URLEncoder.encode(user.getUid(), "utf-8") + "&userType=" + user.getType() + "&platform=WEIXIN&p="
					+ URLEncoder.encode(ConfigManager.encrypt(user.getUid() + "_" + user.getType()), "utf-8"), HttpHelper.ContentType.TEXT).toString());
		} catch (Exception e) {
			// Any download or parse failure fails the waiting test.
			throw new RuntimeException(e);
		}
	}
}
