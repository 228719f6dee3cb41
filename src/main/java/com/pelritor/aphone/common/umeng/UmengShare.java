/*
 * One instance holds one shared social service, so each share call overwrites the text, image and
 * link left by the previous call before it posts.
 */
package com.pelritor.aphone.common.umeng;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * 友盟分享: posts a text with an image and a link to one platform.
 */
public class UmengShare {

	private static UmengShare instance;

	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	private UmengShare() {
	}

	public static synchronized UmengShare getInstance() {
		if (instance == null) {
			instance = new UmengShare();
		}
		return instance;
	}

	public void share(Activity activity, SHARE_MEDIA media, String text, String imageUrl, String url) {
		share(activity, media, text, imageUrl, url, null);
	}

	/**
	 * Takes an optional listener; the shorter overload passes null.
	 */
	public void share(Activity activity, SHARE_MEDIA media, String text, String imageUrl, String url,
			SocializeListeners.SnsPostListener listener) {
		mController.setShareContent(text);
		// A null image URL clears any image left from an earlier share instead of keeping it.
		mController.setShareMedia(imageUrl == null ? null : new UMImage(activity, imageUrl));
		mController.setAppWebSite(url);
		mController.postShare(activity, media, listener);
	}
}
