/* Stand-in for the Umeng share SDK's UMWeb (no registry serves it). */
package com.umeng.socialize.media;

/**
 * A web link to share. Nothing is sent out of the process here, so its parts are not kept.
 */
public class UMWeb {

	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}

	public void setThumb(UMImage thumb) {
	}
}
