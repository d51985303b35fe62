/*
 * Empty subclass that takes all of its behaviour from the Umeng Weixin callback activity and adds
 * nothing.
 */
package com.dalvevia.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
