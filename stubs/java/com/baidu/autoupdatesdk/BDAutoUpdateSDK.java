/* Stand-in for the Baidu app-store update SDK's BDAutoUpdateSDK (no registry serves it). */
package com.baidu.autoupdatesdk;

import android.content.Context;

/**
 * The app store is not here, so every check answers "no update", at once on the caller's thread.
 */
public class BDAutoUpdateSDK {

	/**
	 * Answers no update: both infos null.
	 */
	public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
		if (callback != null) {
			callback.onCheckUpdateCallback(null, null);
		}
	}

	/**
	 * There is no update to show, so the action is complete at once.
	 */
	public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
		if (callback != null) {
			callback.onCheckComplete();
		}
	}
}
