/* Stand-in for the Umeng share SDK's DingTalk callback activity DingCallBack (no registry serves it). */
package com.umeng.socialize.media;

import android.app.Activity;

/**
 * A plain activity: no DingTalk app sends results here.
 */
public class DingCallBack extends Activity {
}
