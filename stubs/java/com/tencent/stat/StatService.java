/* Stand-in for the Tencent analytics SDK's StatService (no registry serves it). */
package com.tencent.stat;

import android.content.Context;

/**
 * Page and event calls of the activities. Nothing is recorded and nothing leaves the process.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void trackCustomEvent(Context context, String event) {
	}
}
