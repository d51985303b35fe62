/* Stand-in for the Taobao trade SDK's AlibcTradeCallback (no registry serves it). */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

/**
 * Outcome of AlibcTrade.show.
 */
public interface AlibcTradeCallback {

	void onTradeSuccess(AlibcTradeResult tradeResult);

	void onFailure(int code, String msg);
}
