/* Stand-in for the Taobao trade SDK's AlibcMyCartsPage (no registry serves it). */
package com.alibaba.baichuan.android.trade.page;

/**
 * The user's shopping cart page.
 */
public class AlibcMyCartsPage extends AlibcBasePage {
}
