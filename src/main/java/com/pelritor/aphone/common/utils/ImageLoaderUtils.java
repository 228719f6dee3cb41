package com.pelritor.aphone.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralnozo.aphone.R;

/**
 * Image loading through Universal Image Loader.
 */
public class ImageLoaderUtils {

	private static DisplayImageOptions options;

	private ImageLoaderUtils() {
	}

	/**
	 * Sets up the image loader with its default configuration; called once by the Application.
	 * Later calls do nothing.
	 */
	public static void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// The isInited guard keeps the first configuration and makes repeat calls harmless.
		if (!loader.isInited()) {
			// The application context keeps the global loader from holding on to an Activity.
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * The options used by {@link #loadImage}: loading and error placeholders, memory and disk
	 * cache.
	 */
	public static DisplayImageOptions getOptions() {
		// The options are built lazily once and then shared. There is no locking, so the first
		// call is expected on the main thread.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.image_loading)
					.showImageForEmptyUri(R.drawable.image_loading)
					.showImageOnFail(R.drawable.image_error)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return options;
	}

	/**
	 * Loads the image at the URI (http://, file://...) into the view. The loader is set up
	 * first if the Application has not done it.
	 */
	public static void loadImage(ImageView imageView, String uri) {
		if (imageView == null) {
			return;
		}
		// ImageLoader throws when used before init, so loadImage works even if the Application
		// never called init.
		init(imageView.getContext());
		ImageLoader.getInstance().displayImage(uri, imageView, getOptions());
	}
}
