/* Stand-in for the Baidu update SDK's AppUpdateInfoForInstall (no registry serves it). */
package com.baidu.autoupdatesdk;

/**
 * An update already downloaded. BDAutoUpdateSDK never finds one, so none is made.
 */
public class AppUpdateInfoForInstall {
}
