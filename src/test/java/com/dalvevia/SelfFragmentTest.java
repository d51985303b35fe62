/*
 * Tests the self tab of MainActivity. Before each test the UMShareAPI static instance is cleared
 * and the tab is opened. The tests then click its rows and read toasts, recorded intents, dialogs
 * and the header name. Only the user center is actually built: signInOrOut runs it from the
 * recorded intent, taps a platform and feeds its result code back to MainActivity, so the header
 * refreshes. shares and setStatic reach private fields by reflection, and other test classes reuse
 * them.
 */
package com.dalvevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: the self tab's rows, its offline branch and its header after signing in and out. */
public class SelfFragmentTest extends AppTestBase {

	private MainActivity main;
	private View self;

	@Before
	public void openSelfTab() throws Exception {
		// Clears UMShareAPI's cached static instance, so it is not carried over from an earlier
		// test.
		setStatic(UMShareAPI.class, "instance", null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.self).performClick();
		// Opening the tab adds a second fragment; the self tab's view is taken from index 1.
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		self = main.getSupportFragmentManager().getFragments().get(1).getView();
	}

	@Test
	public void rowsOpenTheirPagesAndAnswer() throws Exception {
		// With nobody signed in, the header shows the visitor string.
		assertEquals(main.getString(R.string.visitor), text(R.id.user_name));
		// started clicks a row and returns the class name of the recorded intent, or null when
		// nothing was started.
		assertEquals(BasketActivity.class.getName(), started(R.id.basket));
		assertEquals(CollectActivity.class.getName(), started(R.id.collect));
		assertEquals(AboutActivity.class.getName(), started(R.id.self_about));
		// The trade stand-in fails for carts and orders, so nothing more opens.
		assertNull(started(R.id.self_cart));
		assertNull(started(R.id.self_order));

		self.findViewById(R.id.self_update).performClick();
		assertEquals(main.getString(R.string.app_new_version), lastToast());
		// Once the check answers, both its progress view and the update icon are hidden.
		assertEquals(View.GONE, self.findViewById(R.id.progress_dialog).getVisibility());
		assertEquals(View.GONE, self.findViewById(R.id.self_update_icon).getVisibility());

		self.findViewById(R.id.self_clear).performClick();
		assertEquals(main.getString(R.string.clear_finished), lastToast());

		// No market app here: the praise dialog stays open with market_no_app.
		self.findViewById(R.id.self_praise).performClick();
		AlertDialog praise = ShadowAlertDialog.getLatestAlertDialog();
		praise.getWindow().findViewById(R.id.dialog_praise).performClick();
		assertEquals(main.getString(R.string.market_no_app), lastToast());
		// Praise leaves the dialog open after its toast, while complaints below closes it.
		assertTrue(praise.isShowing());
		praise.getWindow().findViewById(R.id.dialog_complaints).performClick();
		assertFalse(praise.isShowing());

		// The app's share is counted by the server under its url.
		self.findViewById(R.id.self_recommend).performClick();
		// The share is counted by the test server, so it is polled through shares until the count
		// reaches one.
		waitUntil(() -> shares(server, main.getString(R.string.app_url)) == 1);
	}

	@Test
	public void offlineRowsShowNetFailed() {
		// Offline from here on, so each row should answer with net_failed and nothing else.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		self.findViewById(R.id.self_feedback).performClick();
		assertNetFailed(1);
		self.findViewById(R.id.self_update).performClick();
		assertNetFailed(2);
		self.findViewById(R.id.self_praise).performClick();
		AlertDialog praise = ShadowAlertDialog.getLatestAlertDialog();
		praise.getWindow().findViewById(R.id.dialog_complaints).performClick();
		// Offline, complaints raises net_failed and leaves the dialog open, unlike online.
		assertNetFailed(3);
		assertTrue(praise.isShowing());
	}

	private void assertNetFailed(int toasts) {
		// Checks the running toast count, so each click must raise exactly one toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.net_failed), lastToast());
	}

	@Test
	public void headerFollowsSignInAndOut() {
		// The header shows the newest signed-in user; signing out of that platform falls back to
		// the one before, and the last sign-out shows the visitor.
		signInOrOut(R.id.weixin);
		assertEquals("小厨", text(R.id.user_name));
		signInOrOut(R.id.qq);
		assertEquals("爱做饭的小美", text(R.id.user_name));
		signInOrOut(R.id.qq);
		assertEquals("小厨", text(R.id.user_name));
		signInOrOut(R.id.weixin);
		assertEquals(main.getString(R.string.visitor), text(R.id.user_name));
	}

	/** Opens the user center from the header, taps a platform and returns its result. */
	private void signInOrOut(int platform) {
		self.findViewById(R.id.user).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity center = Robolectric.buildActivity(UserCenterActivity.class, request.intent).setup().get();
		center.findViewById(platform).performClick();
		// Sign-in work is posted to the main looper, so it is run before the center is finished.
		shadowOf(Looper.getMainLooper()).idle();
		center.finish();
		// Hands the center's result code back to MainActivity, which refreshes the header.
		shadowOf(main).receiveResult(request.intent, shadowOf(center).getResultCode(), null);
	}

	private String started(int id) {
		self.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private String text(int id) {
		return ((TextView) self.findViewById(id)).getText().toString();
	}

	/** The shares the server has counted for a web page. */
	static int shares(Object server, String url) {
		try {
			// Reads the server's private map socials, whose key for a web page is "Url_" followed
			// by the address.
			Field socials = server.getClass().getDeclaredField("socials");
			socials.setAccessible(true);
			Object social = ((Map<?, ?>) socials.get(server)).get("Url_" + url);
			// A page never shared has no entry, so zero is returned.
			if (social == null) {
				return 0;
			}
			Field shared = social.getClass().getDeclaredField("shared");
			shared.setAccessible(true);
			return shared.getInt(social);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The field is static, so null is passed as the target object.
	 */
	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
