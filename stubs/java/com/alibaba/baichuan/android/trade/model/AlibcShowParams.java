/* Stand-in for the Taobao trade SDK's AlibcShowParams (no registry serves it). */
package com.alibaba.baichuan.android.trade.model;

/**
 * How a trade page is shown. The trade service that would read this is not here, so it is not
 * kept.
 */
public class AlibcShowParams {

	public AlibcShowParams(OpenType openType, boolean closeAfterTrade) {
	}
}
