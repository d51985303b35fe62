/* Stand-in for the Umeng share SDK's UMAuthListener (no registry serves it). */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Progress of a UMShareAPI sign-in, sign-out or profile request; the int is the request's action.
 */
public interface UMAuthListener {

	void onStart(SHARE_MEDIA share_media);

	void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data);

	void onError(SHARE_MEDIA share_media, int action, Throwable throwable);

	void onCancel(SHARE_MEDIA share_media, int action);
}
