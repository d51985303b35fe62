/* Stand-in for the Umeng share SDK's WeChat callback activity WXCallbackActivity (no registry serves it). */
package com.umeng.weixin.callback;

import android.app.Activity;

/**
 * A plain activity: no WeChat app sends results here.
 */
public class WXCallbackActivity extends Activity {
}
