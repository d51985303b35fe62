package com.dalvevia;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevia.social.user.User;
import com.dalvevia.task.MenuInitTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import cookbookservice.CookBookServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh CookBookService replacement, reached through the JVM's http and
 * https proxy settings as the app's URLs stay as written; https trusts the replacement's
 * certificate. The app's own singletons are reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected CookBookServer server;

	@Before
	public void startServer() {
		server = CookBookServer.start(0);
		pointAppAt(server);
	}

	/** Sends the app's http and https requests to the server, trusting its certificate. */
	public static void pointAppAt(CookBookServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getTunnelPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(CookBookServer.trustingSocketFactory());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		ImageLoader.getInstance().destroy();
		set(MenuInitTask.class, "menuTask", null);
		set(User.class, "user", null);
		((List<?>) get(User.class, "users")).clear();
		((Map<?, ?>) get(User.class, "userMaps")).clear();
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	/**
	 * Scrolls the list or scroll view of a refresh layout to its end as a finger does, then pulls
	 * up past the load slop.
	 */
	public static void pullUp(View layout) {
		View content = ((ViewGroup) layout).getChildAt(0);
		if (content instanceof ListView) {
			scrollToEnd((ListView) content);
		} else {
			content.scrollTo(0, Integer.MAX_VALUE / 2);
		}
		long t = SystemClock.uptimeMillis();
		float slop = layout.getResources().getDimension(R.dimen.touch_slop);
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 290 - slop, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 290 - slop, 0));
	}

	/** Scrolls the list a screen at a time until its last row shows. */
	public static void scrollToEnd(ListView list) {
		waitUntil(() -> {
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
	}

	/** The texts of the shown text views below root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The text of the last toast shown through ToastDialog. */
	public static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
