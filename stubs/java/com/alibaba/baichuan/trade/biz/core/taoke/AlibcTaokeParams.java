/* Stand-in for the Taobao trade SDK's AlibcTaokeParams (no registry serves it). */
package com.alibaba.baichuan.trade.biz.core.taoke;

/**
 * Promotion ids of a trade page. The trade service that would read them is not here, so they are
 * not kept.
 */
public class AlibcTaokeParams {

	public AlibcTaokeParams(String pid, String unionId, String subPid) {
	}
}
