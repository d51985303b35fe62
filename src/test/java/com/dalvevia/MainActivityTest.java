/*
 * Checks the main screen's bottom tabs: the screen starts on the cook tab with its icon selected,
 * and each tab click shows the matching fragment and moves the selected state. shown() tells the
 * visible fragment apart by taking the one that is added and not hidden. After four switches
 * (cook, market, self, cook) the manager still holds three fragments, so going back to the cook
 * tab adds no new one.
 */
package com.dalvevia;

import android.support.v4.app.Fragment;

import com.dalvevia.fragment.CookFragment;
import com.dalvevia.fragment.MakertFragment;
import com.dalvevia.fragment.SelfFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1: the start shows the cook tab; the market and self tabs show their fragments. */
public class MainActivityTest extends AppTestBase {

	@Test
	public void startsOnCookTabAndSwitchesTabs() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = controller.get();
		assertTrue(shown(activity) instanceof CookFragment);
		assertTrue(activity.findViewById(R.id.cook_icon).isSelected());

		activity.findViewById(R.id.makert).performClick();
		// The wait is needed because a fragment transaction commits later, not inside
		// performClick.
		waitUntil(() -> shown(activity) instanceof MakertFragment);
		assertFalse(activity.findViewById(R.id.cook_icon).isSelected());
		assertTrue(activity.findViewById(R.id.makert_icon).isSelected());

		activity.findViewById(R.id.self).performClick();
		waitUntil(() -> shown(activity) instanceof SelfFragment);
		assertTrue(texts(activity.findViewById(R.id.layout)).contains(activity.getString(R.string.visitor)));

		activity.findViewById(R.id.cook).performClick();
		waitUntil(() -> shown(activity) instanceof CookFragment);
		assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
	}

	/** The one fragment of the main screen that is added and not hidden. */
	private static Fragment shown(MainActivity activity) {
		// If no fragment is added and shown, the result stays null; if several are, the last in
		// the manager's list wins.
		Fragment shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isAdded() && !fragment.isHidden()) {
				shown = fragment;
			}
		}
		return shown;
	}
}
