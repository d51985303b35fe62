/* Stand-in for the Umeng share SDK's UMShareAPI (no registry serves it). */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Sign-in with the share platforms. One instance serves the whole process and keeps which
 * platforms are authorised, so every activity sees the same state. A platform's account profile
 * is read from the local account file umeng/accounts.json on the class path, one object per
 * platform name. Listeners are called at once on the caller's thread.
 */
public class UMShareAPI {

	private static final String ACCOUNTS = "umeng/accounts.json";

	// The action passed to the listeners.
	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;

	private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
		return authorized.contains(platform);
	}

	/**
	 * Authorises the platform, then completes the listener.
	 */
	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		setAuthorized(platform, true);
		listener.onComplete(platform, ACTION_AUTHORIZE, new HashMap<String, String>());
	}

	/**
	 * Clears the platform's authorisation, then completes the listener.
	 */
	public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		setAuthorized(platform, false);
		listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
	}

	/**
	 * Signs in with the platform's account from the account file: the platform becomes
	 * authorised and the listener completes with the account's profile. A platform without an
	 * account, or an unreadable file, ends in onError and leaves the authorisation as it was.
	 */
	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		Map<String, String> profile;
		try {
			profile = readProfile(platform);
		} catch (Exception e) {
			listener.onError(platform, ACTION_GET_PROFILE, e);
			return;
		}
		if (profile == null) {
			listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("No account for " + platform.name() + " in " + ACCOUNTS));
			return;
		}
		setAuthorized(platform, true);
		listener.onComplete(platform, ACTION_GET_PROFILE, profile);
	}

	/**
	 * No sign-in activity is started here, so no result is waited for.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Nothing is held for an activity; the authorisations stay for the process.
	 */
	public void release() {
	}

	private synchronized void setAuthorized(SHARE_MEDIA platform, boolean value) {
		if (value) {
			authorized.add(platform);
		} else {
			authorized.remove(platform);
		}
	}

	/**
	 * The platform's object of the account file as a map of strings, or null when it has none.
	 */
	private Map<String, String> readProfile(SHARE_MEDIA platform) throws Exception {
		InputStream in = UMShareAPI.class.getClassLoader().getResourceAsStream(ACCOUNTS);
		if (in == null) {
			throw new FileNotFoundException(ACCOUNTS);
		}
		StringBuilder text = new StringBuilder();
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			char[] buffer = new char[1024];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} finally {
			reader.close();
		}
		JSONObject account = new JSONObject(text.toString()).optJSONObject(platform.name());
		if (account == null) {
			return null;
		}
		Map<String, String> profile = new HashMap<String, String>();
		Iterator<String> keys = account.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			profile.put(key, account.getString(key));
		}
		return profile;
	}
}
