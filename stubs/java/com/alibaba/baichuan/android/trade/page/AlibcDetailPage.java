/* Stand-in for the Taobao trade SDK's AlibcDetailPage (no registry serves it). */
package com.alibaba.baichuan.android.trade.page;

/**
 * The page of one product, by its open item id. Nothing opens it here, so the id is not kept.
 */
public class AlibcDetailPage extends AlibcBasePage {

	public AlibcDetailPage(String itemId) {
	}
}
