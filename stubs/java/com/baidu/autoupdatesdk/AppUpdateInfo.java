/* Stand-in for the Baidu update SDK's AppUpdateInfo (no registry serves it). */
package com.baidu.autoupdatesdk;

/**
 * An update to download. BDAutoUpdateSDK never finds one, so none is made.
 */
public class AppUpdateInfo {
}
