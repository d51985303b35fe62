package com.dalvevia.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * App settings kept in SharedPreferences (menu versions and the chosen menu), the network state,
 * the version name and the signature (p) sent with the service requests.
 */
public class ConfigManager {

	private static final String PREFERENCES = "com.dalvevia.config";
	private static final String MENU_TYPE_VERSION = "menuTypeVersion";
	private static final String MENU_VERSION = "menuVersion";
	private static final String MENU_ID = "menuId";

	/**
	 * The key shared with the CookBookService; encrypt is AES of the UTF-8 text, as Base64 text.
	 */
	private static final byte[] KEY = "dalvevia.cook.16".getBytes(StandardCharsets.UTF_8);

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getMenuTypeVersion(Context context) {
		return getPreferences(context).getInt(MENU_TYPE_VERSION, 0);
	}

	public static void setMenuTypeVersion(Context context, int version) {
		getPreferences(context).edit().putInt(MENU_TYPE_VERSION, version).apply();
	}

	public static int getMenuVersion(Context context) {
		return getPreferences(context).getInt(MENU_VERSION, 0);
	}

	public static void setMenuVersion(Context context, int version) {
		getPreferences(context).edit().putInt(MENU_VERSION, version).apply();
	}

	/**
	 * The menu of the last chosen tab; -1, the recommend tab, until one is chosen.
	 */
	public static int getMenuId(Context context) {
		return getPreferences(context).getInt(MENU_ID, -1);
	}

	public static void setMenuId(Context context, int id) {
		getPreferences(context).edit().putInt(MENU_ID, id).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
