/* Stand-in for the Umeng share SDK's ShareAction (no registry serves it). */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

/**
 * One share. No platform app is here and nothing is sent out of the process, so the content is
 * not kept. open() shares at once to the first platform of the display list and tells the
 * callback that the share started and finished.
 */
public class ShareAction {

	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public void withSubject(String subject) {
	}

	public void withText(String text) {
	}

	public void withMedia(UMImage image) {
	}

	public void withMedia(UMWeb web) {
	}

	public void setDisplayList(SHARE_MEDIA... platforms) {
		displayList = platforms;
	}

	public void setCallback(UMShareListener callback) {
		this.callback = callback;
	}

	/**
	 * Shares to the first platform of the display list, on the caller's thread: onStart, then
	 * onResult. With no platform listed nothing happens.
	 */
	public void open(ShareBoardConfig config) {
		if (displayList.length > 0 && callback != null) {
			callback.onStart(displayList[0]);
			callback.onResult(displayList[0]);
		}
	}
}
