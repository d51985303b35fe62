package com.dalvevia;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ListView;

import com.dalvevia.cook.CookSocial;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's recipe lists (a RefreshListView in a RefreshListViewLayout) by touch, as a
 * user does, and reads the recipes they list.
 */
final class RefreshLists {

	private RefreshLists() {
	}

	/**
	 * Pulls down from the top of the list. Robolectric draws no frames, so the end of the spinner's
	 * animation, which tells the refresh listener, is called here.
	 */
	static void refresh(ListView list) {
		for (int i = 0; i < 20; i++) {
			list.scrollListBy(-300);
		}
		swipe((View) list.getParent(), 50, 400);
		try {
			Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
			field.setAccessible(true);
			((Animation.AnimationListener) field.get(list.getParent())).onAnimationEnd(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void swipe(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The titles of the recipes the list holds, in order. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof CookSocial) {
					titles.add(((CookSocial) item).getCook().getTitle());
				}
			}
		}
		return titles;
	}

	/** The text of the last toast, or "" when none was shown. */
	static String toast() {
		return ShadowToast.getLatestToast() == null ? "" : AppTestBase.lastToast();
	}
}
