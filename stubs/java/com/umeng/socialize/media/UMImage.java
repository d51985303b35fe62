/* Stand-in for the Umeng share SDK's UMImage (no registry serves it). */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image to share. Nothing is sent out of the process here, so the bitmap is not kept.
 */
public class UMImage {

	public UMImage(Context context, Bitmap bitmap) {
	}
}
