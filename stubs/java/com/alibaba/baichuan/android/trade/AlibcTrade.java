/* Stand-in for the Taobao trade SDK's AlibcTrade (no registry serves it). */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

/**
 * Opens trade pages. The trade service is not here, so every page fails to open.
 */
public class AlibcTrade {

	/** Code passed to onFailure: the trade service is not here. */
	private static final int CODE_NO_SERVICE = -1;

	/**
	 * Reports failure through the callback's onFailure, at once on the caller's thread.
	 */
	public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams, Map<String, String> trackParams, AlibcTradeCallback callback) {
		if (callback != null) {
			callback.onFailure(CODE_NO_SERVICE, "The trade service is not available");
		}
	}
}
