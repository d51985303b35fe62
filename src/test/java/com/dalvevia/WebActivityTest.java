/*
 * Tests WebActivity as opened from AboutActivity's url row, which loads the app's address. The
 * page is a com.tencent.smtt.sdk WebView wrapping a system WebView. The test drives that system
 * WebView's Robolectric shadow to report a title, a page load and history. The more helper opens
 * the operation list and taps one item. The test covers refresh, copy, share and opening in a
 * browser, both before and after a browser activity is registered.
 */
package com.dalvevia;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J16: the web page opened from the about page's url row: title, history and the more menu. */
public class WebActivityTest extends AppTestBase {

	/**
	 * The screen, its web view and the address it opens are set up anew by openWebPage before each
	 * test.
	 */
	private WebActivity activity;
	private WebView web;
	private String url;

	@Before
	public void openWebPage() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		about.findViewById(R.id.url).performClick();
		activity = Robolectric.buildActivity(WebActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		web = (WebView) activity.findViewById(R.id.web);
		// R.string.app_url is the address the about page opens.
		url = activity.getString(R.string.app_url);
	}

	@Test
	public void showsPageWalksHistoryAndMore() {
		assertEquals(url, web.getUrl());
		// The page reports its title; a tap on the title shows the URL.
		android.webkit.WebView page = (android.webkit.WebView) web.getView();
		ShadowWebView shadow = shadowOf(page);
		// The shadow keeps the chrome client the activity set, so the title report is delivered to
		// it.
		shadow.getWebChromeClient().onReceivedTitle(page, "家常菜谱首页");
		assertEquals("家常菜谱首页", title());
		// A tap on the title swaps the page title for the URL.
		activity.findViewById(R.id.title).performClick();
		assertEquals(url, title());

		// A link on the page loads in place (the shadow keeps no history itself); back and
		// forward walk the history.
		String link = "http://www.recipes.example/app/list";
		// Both entries are pushed first, so back and forward have a two-page history to walk.
		shadow.pushEntryToHistory(url);
		shadow.pushEntryToHistory(link);
		shadow.performSuccessfulPageLoadClientCallbacks();
		page.loadUrl(link);
		// Page-load callbacks are posted to the main looper; once they run, the title shows the
		// loaded link.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(link, title());
		// With history behind the page, the back button shows the title_back background.
		assertEquals(R.drawable.title_back, shadowOf(activity.findViewById(R.id.web_back).getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.web_back).performClick();
		assertEquals(url, web.getUrl());
		activity.findViewById(R.id.web_next).performClick();
		assertEquals(link, web.getUrl());

		more(R.id.refresh);
		// Refresh reloads the page once.
		assertEquals(1, shadow.getReloadInvocations());
		more(R.id.copy);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the current address, now the link, on the clipboard.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.copy_tip), lastToast());
		more(R.id.share);
		// The share is counted by the test server under the link's address.
		waitUntil(() -> SelfFragmentTest.shares(server, link) == 1);

		more(R.id.browser);
		// With no app to view the link, the menu answers url_no_app and stays open.
		assertEquals(activity.getString(R.string.url_no_app), lastToast());
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.browser", "com.example.browser.Main"));
		// Registers an activity that resolves ACTION_VIEW for the link, so the next tap can start
		// it.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
		activity.findViewById(R.id.browser).performClick();
		// The menu is still open from the failed try, so the browser item is tapped directly.
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, activity.findViewById(R.id.operation_list).getVisibility());
	}

	/** Opens the more menu and taps one of its items, which closes the menu. */
	private void more(int item) {
		activity.findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.operation_list).getVisibility());
		activity.findViewById(item).performClick();
		// Only the browser item can leave the menu open, when no app can view the link, so the
		// closed check is skipped for it.
		if (item != R.id.browser) {
			assertEquals(View.GONE, activity.findViewById(R.id.operation_list).getVisibility());
		}
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}
}
