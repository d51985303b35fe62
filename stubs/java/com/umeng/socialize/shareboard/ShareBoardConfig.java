/* Stand-in for the Umeng share SDK's ShareBoardConfig (no registry serves it). */
package com.umeng.socialize.shareboard;

/**
 * Looks of the share board. ShareAction shows no board here, so the looks are not kept.
 */
public class ShareBoardConfig {

	public static final int BG_SHAPE_NONE = 0;

	public void setMenuItemBackgroundShape(int shape) {
	}
}
