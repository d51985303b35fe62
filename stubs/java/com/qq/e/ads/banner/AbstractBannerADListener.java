/* Stand-in for the GDT ad SDK's AbstractBannerADListener (no registry serves it). */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

/**
 * What a BannerView tells about its ad.
 */
public abstract class AbstractBannerADListener {

	public abstract void onNoAD(AdError adError);

	public abstract void onADReceiv();

	public abstract void onADClicked();
}
