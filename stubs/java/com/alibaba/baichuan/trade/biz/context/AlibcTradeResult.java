/* Stand-in for the Taobao trade SDK's AlibcTradeResult (no registry serves it). */
package com.alibaba.baichuan.trade.biz.context;

/**
 * Result of a finished trade. AlibcTrade never finishes one, so none is made.
 */
public class AlibcTradeResult {
}
