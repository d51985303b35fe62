/*
 * Empty subclass that takes all of its behaviour from Umeng's YXCallbackActivity and adds nothing.
 */
package com.dalvevia.yxapi;

import com.umeng.socialize.activity.YXCallbackActivity;

public class YXEntryActivity extends YXCallbackActivity {

}
