/* Stand-in for the Umeng share SDK's Yixin callback activity YXCallbackActivity (no registry serves it). */
package com.umeng.socialize.activity;

import android.app.Activity;

/**
 * A plain activity: no Yixin app sends results here.
 */
public class YXCallbackActivity extends Activity {
}
