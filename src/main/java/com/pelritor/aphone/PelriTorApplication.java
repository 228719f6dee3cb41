package com.pelritor.aphone;

import android.app.Application;

import com.pelritor.aphone.common.utils.ImageLoaderUtils;
import com.pelritor.aphone.common.utils.UserDataConfig;

/**
 * The app: sets up the image loader and reads back the saved login.
 */
public class PelriTorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoaderUtils.init(this);
		// Read here, before any activity is created, so the saved user is in memory from the first
		// screen.
		UserDataConfig.loadUserFromConfig(this);
	}
}
