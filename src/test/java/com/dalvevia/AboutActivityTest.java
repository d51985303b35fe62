/*
 * Opens the about page the way a user does, from the self tab of MainActivity, then checks its
 * version line and that each contact and link row copies text, shows a toast or starts the
 * expected activity. Which intents resolve is decided by Robolectric's package manager:
 * checkActivities(true) makes starting an intent with no matching activity fail as on a device,
 * and install registers a matching activity so that a later click can open it.
 * getNextStartedActivity hands out each started intent once, so each click's assertions have to be
 * read right after it.
 */
package com.dalvevia;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J15: the about page's version, contact rows and the rows that open web pages. */
public class AboutActivityTest extends AppTestBase {

	/**
	 * Built fresh for each test by openAbout from the intent MainActivity started.
	 */
	private AboutActivity about;

	@Before
	public void openAbout() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.self).performClick();
		// The self fragment is only added once the main looper runs the transaction, so the test
		// waits for a second fragment before looking inside it.
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.self_about).performClick();
		about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void rowsCopyOpenAndLink() {
		// The version line is the label resource followed by " 1.0".
		assertEquals(about.getString(R.string.app_version) + " 1.0", ((TextView) about.findViewById(R.id.cook_version)).getText().toString());

		// QQ is not installed: the number is copied and nothing opens.
		shadowOf(about.getApplication()).checkActivities(true);
		// With no activity installed that answers the row's launch, the number is still copied and
		// the null next intent shows that nothing was started.
		about.findViewById(R.id.qq).performClick();
		assertCopied(R.string.qq_group_number, R.string.qq_group_number_copy);
		assertNull(shadowOf(about).getNextStartedActivity());
		// WeChat is installed: its number is copied and WeChat opens.
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		// Registers a launcher activity under the component the row targets, so this row's launch
		// resolves.
		install(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(weChat), weChat);
		about.findViewById(R.id.weixin_txt).performClick();
		assertCopied(R.string.weixin_number, R.string.weixin_number_copy);
		assertEquals(weChat, shadowOf(about).getNextStartedActivity().getComponent());

		// No activity answers the mailto intent yet, so the email row only shows the email_no_app
		// toast.
		about.findViewById(R.id.email).performClick();
		assertEquals(about.getString(R.string.email_no_app), lastToast());
		Uri mailto = Uri.parse("mailto:" + about.getString(R.string.app_email));
		install(new Intent(Intent.ACTION_VIEW, mailto), new ComponentName("com.example.mail", "com.example.mail.Compose"));
		about.findViewById(R.id.email_txt).performClick();
		assertEquals(mailto, shadowOf(about).getNextStartedActivity().getData());

		// rows[i] must open urls[i]; the url and cook rows both lead to app_url.
		int[] rows = {R.id.url, R.id.scanning, R.id.weather, R.id.light, R.id.cook};
		int[] urls = {R.string.app_url, R.string.app_scanning_url, R.string.app_weather_url, R.string.app_light_url, R.string.app_url};
		for (int i = 0; i < rows.length; i++) {
			about.findViewById(rows[i]).performClick();
			Intent web = shadowOf(about).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(about.getString(urls[i]), web.getDataString());
		}
	}

	/** Installs an app whose activity answers the intent. */
	private void install(Intent intent, ComponentName activity) {
		ResolveInfo app = new ResolveInfo();
		// Registering the activity first gives the ResolveInfo a real activityInfo to return when
		// the intent is resolved.
		app.activityInfo = shadowOf(about.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(about.getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	private void assertCopied(int text, int toast) {
		// Only the first clip item is read, and the toast is read through lastToast, so this
		// checks the most recent copy.
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(about.getString(text), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(about.getString(toast), lastToast());
	}
}
