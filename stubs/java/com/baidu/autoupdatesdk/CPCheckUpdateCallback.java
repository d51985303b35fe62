/* Stand-in for the Baidu update SDK's CPCheckUpdateCallback (no registry serves it). */
package com.baidu.autoupdatesdk;

/**
 * Answer of BDAutoUpdateSDK.cpUpdateCheck; both infos null means no update.
 */
public interface CPCheckUpdateCallback {

	void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
