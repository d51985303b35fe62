/* Stand-in for the Umeng share SDK's UMShareListener (no registry serves it). */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Progress of a ShareAction on the platform it was shared to.
 */
public interface UMShareListener {

	void onStart(SHARE_MEDIA share_media);

	void onResult(SHARE_MEDIA share_media);

	void onError(SHARE_MEDIA share_media, Throwable throwable);

	void onCancel(SHARE_MEDIA share_media);
}
