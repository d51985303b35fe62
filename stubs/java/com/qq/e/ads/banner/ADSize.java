/* Stand-in for the GDT ad SDK's ADSize (no registry serves it). */
package com.qq.e.ads.banner;

/**
 * Size of a banner.
 */
public enum ADSize {
	BANNER
}
