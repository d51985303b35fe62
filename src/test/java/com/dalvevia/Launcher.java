package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cookbookservice.CookBookServer;

/**
 * The start command (see README), not a test: starts the CookBookService replacement on the port
 * of -Dport (8765), points the app at it, starts the launcher activity under Robolectric and prints
 * the texts its main screen shows once the first recipe page is in.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		CookBookServer server = CookBookServer.start(Integer.getInteger("port", 8765));
		System.out.println("CookBookService on 127.0.0.1:" + server.getPort() + ", https tunnel on " + server.getTunnelPort());
		AppTestBase.pointAppAt(server);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		AppTestBase.waitUntil(() -> {
			ListView list = (ListView) activity.findViewById(R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		System.out.println("== " + launcher.getSimpleName());
		for (String text : AppTestBase.texts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
		server.stop();
	}
}
