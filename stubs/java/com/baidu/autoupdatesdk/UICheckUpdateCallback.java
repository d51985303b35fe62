/* Stand-in for the Baidu update SDK's UICheckUpdateCallback (no registry serves it). */
package com.baidu.autoupdatesdk;

/**
 * Told when BDAutoUpdateSDK.uiUpdateAction is done.
 */
public interface UICheckUpdateCallback {

	void onCheckComplete();
}
