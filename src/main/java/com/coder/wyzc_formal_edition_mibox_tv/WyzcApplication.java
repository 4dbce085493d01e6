package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the shared ImageLoader with its default configuration when the process starts,
 * before any activity asks it for images.
 */
public class WyzcApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 图片加载器只初始化一次
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
