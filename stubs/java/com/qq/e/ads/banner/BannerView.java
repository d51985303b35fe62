/* Stand-in for the GDT ad SDK's BannerView (no registry serves it). */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

/**
 * An empty view: the ad service is not here, so loadAD tells its listener that there is no ad.
 */
public class BannerView extends FrameLayout {

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	/**
	 * Seconds between ads; with no ads there is nothing to rotate.
	 */
	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports no ad, at once on the caller's thread.
	 */
	public void loadAD() {
		if (listener != null) {
			listener.onNoAD(new AdError());
		}
	}
}
