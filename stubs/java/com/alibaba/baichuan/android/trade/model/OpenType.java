/* Stand-in for the Taobao trade SDK's OpenType (no registry serves it). */
package com.alibaba.baichuan.android.trade.model;

/**
 * How a trade page is opened.
 */
public enum OpenType {
	Auto
}
