/*
 * Tests UserCenterActivity, opened each time the way MainActivity's self tab opens it. tap clicks
 * a platform and runs the main looper. switches turns the six switch drawables into a string of
 * digits. assertStored waits until UserDataBase lists the expected user types, newest first.
 * Tapping weixin, qq or sina signs a user in or out, which changes the header name and the stored
 * users.
 */
package com.dalvevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevia.social.user.User;
import com.dalvevia.social.user.UserDataBase;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J14: the user center's platform switches, and the users they sign in, store and remove. */
public class UserCenterActivityTest extends AppTestBase {

	private Activity center;

	@Before
	public void openUserCenter() throws Exception {
		// Clears UMShareAPI's cached static instance, so it is not carried over from an earlier
		// test.
		SelfFragmentTest.setStatic(UMShareAPI.class, "instance", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.self).performClick();
		waitUntil(() -> main.getSupportFragmentManager().getFragments().size() == 2);
		main.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.user).performClick();
		// The self tab starts the center for a result; that intent builds it here.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	@Test
	public void switchesSignInAndOut() {
		// All six switches start unchecked, and the header shows the visitor.
		assertEquals("000000", switches());
		assertEquals(center.getString(R.string.visitor), name());

		// Each sign-in or sign-out is waited for: the app saves the users in the background.
		tap(R.id.weixin);
		assertStored("Wechat");
		tap(R.id.qq);
		assertStored("QQ", "Wechat");
		// The header shows the newest signed-in user.
		assertEquals("爱做饭的小美", name());
		tap(R.id.sina);
		assertStored("Sina", "QQ", "Wechat");
		assertEquals("111000", switches());
		assertEquals("美食达人", name());

		// Tencent, Renren and Douban only toggle their authorisation.
		tap(R.id.weibo);
		tap(R.id.renren);
		tap(R.id.douban);
		tap(R.id.weibo);
		// Weibo was tapped twice, so it is back off, and renren and douban are on: 111011.
		assertEquals("111011", switches());
		assertEquals("美食达人", name());

		tap(R.id.qq);
		// Signing out of QQ removes only its user; the rest keep their order.
		assertStored("Sina", "Wechat");
		assertEquals("101011", switches());
		assertEquals("美食达人", name());
		tap(R.id.sina);
		assertStored("Wechat");
		assertEquals("小厨", name());
		tap(R.id.weixin);
		assertStored();
		assertEquals(center.getString(R.string.visitor), name());
		// The center always sets RESULT_OK, which MainActivity uses to refresh its header.
		assertEquals(Activity.RESULT_OK, shadowOf(center).getResultCode());
	}

	@Test
	public void storedUsersComeBackNewestFirst() throws Exception {
		tap(R.id.weixin);
		assertStored("Wechat");
		tap(R.id.qq);
		assertStored("QQ", "Wechat");
		// A new start reads the stored users again.
		SelfFragmentTest.setStatic(User.class, "users", new ArrayList<User>());
		SelfFragmentTest.setStatic(User.class, "userMaps", new HashMap<String, User>());
		User.init(RuntimeEnvironment.getApplication());
		waitUntil(() -> !User.getUser().getType().equals("Visitor"));
		// After the reload the newest stored user, the QQ one, is current again.
		assertEquals("爱做饭的小美", User.getUser().getName());
	}

	private void tap(int platform) {
		center.findViewById(platform).performClick();
		// Sign-in and sign-out callbacks are posted, so the looper is run before anything is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The stored users' types once the background save has written them, newest first. */
	private void assertStored(String... types) {
		waitUntil(() -> {
			List<String> stored = new ArrayList<String>();
			// The lambda queries the database on every poll until the background save matches.
			for (User user : new UserDataBase().getUsers(center)) {
				stored.add(user.getType());
			}
			return stored.equals(Arrays.asList(types));
		});
	}

	/** 1 for each checked switch: weixin, qq, sina, weibo, renren, douban. */
	private String switches() {
		StringBuilder checked = new StringBuilder();
		for (int id : new int[] {R.id.weixin_switch, R.id.qq_switch, R.id.sina_switch, R.id.weibo_switch, R.id.renren_switch, R.id.douban_switch}) {
			// A switch counts as checked only if its drawable was created from
			// setting_check_selected.
			int res = shadowOf(((ImageView) center.findViewById(id)).getDrawable()).getCreatedFromResId();
			checked.append(res == R.drawable.setting_check_selected ? '1' : '0');
		}
		return checked.toString();
	}

	private String name() {
		return ((TextView) center.findViewById(R.id.user_name)).getText().toString();
	}
}
