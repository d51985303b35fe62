/*
 * Empty subclass of Umeng's DingCallBack, so all its behaviour comes from that base class.
 */
package com.dalvevia.ddshare;

import com.umeng.socialize.media.DingCallBack;

public class DDShareActivity extends DingCallBack{

}
