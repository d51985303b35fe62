/* Stand-in for the Taobao trade SDK's AlibcMyOrdersPage (no registry serves it). */
package com.alibaba.baichuan.android.trade.page;

/**
 * The user's orders page, on an order status tab. Nothing opens it here, so the tab is not kept.
 */
public class AlibcMyOrdersPage extends AlibcBasePage {

	public AlibcMyOrdersPage(int status, boolean allOrder) {
	}
}
