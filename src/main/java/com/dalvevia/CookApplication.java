package com.dalvevia;

import android.app.Application;

import com.dalvevia.social.user.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the signed-in users and the image loader once, when the app starts.
 */
public class CookApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		User.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
