/* Stand-in for the Taobao trade SDK's AlibcBasePage (no registry serves it). */
package com.alibaba.baichuan.android.trade.page;

/**
 * A trade page that AlibcTrade.show is asked to open.
 */
public abstract class AlibcBasePage {
}
