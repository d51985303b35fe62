/* Stand-in for the Umeng share SDK's SHARE_MEDIA (no registry serves it). */
package com.umeng.socialize.bean;

/**
 * The share and sign-in platforms the app names.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA, TENCENT, EMAIL, SMS, RENREN, DOUBAN,
	YIXIN, YIXIN_CIRCLE, DINGTALK, TWITTER, MORE
}
