package com.draberen.doreen;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: sets up the image loader that every list, the advert bar and the image
 * pager use.
 */
public class F4AApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Every image shown is cached in memory and on disk, so lists and the pager reuse a
		// download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.build();
		// Done in Application.onCreate so the loader is set up before any activity displays an
		// image.
		ImageLoader.getInstance().init(config);
	}
}
