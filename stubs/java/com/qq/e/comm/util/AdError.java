/* Stand-in for the GDT ad SDK's AdError (no registry serves it). */
package com.qq.e.comm.util;

/**
 * Why no ad came; BannerView passes one to onNoAD.
 */
public class AdError {
}
