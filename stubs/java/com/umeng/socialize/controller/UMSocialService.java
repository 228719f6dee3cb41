// Stand-in for the Umeng social SDK (not served by any registry): the share service. A share
// target is another program, so a post is handed over by appending it to SENT (what the targets
// received) and reported to the listener as done (200). Sign-in: each platform has one account
// signed in on this phone (made on its first sign-in); its id is handed back as "uid".
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	/** One post as a share target received it. */
	public static class Post {
		public final SHARE_MEDIA media;
		public final String text;
		public final String imageUrl;
		public final String url;

		Post(SHARE_MEDIA media, String text, String imageUrl, String url) {
			this.media = media;
			this.text = text;
			this.imageUrl = imageUrl;
			this.url = url;
		}
	}

	public static final List<Post> SENT = new ArrayList<Post>();

	private static final Map<SHARE_MEDIA, String> ACCOUNTS = new HashMap<SHARE_MEDIA, String>();

	private final SocializeEntity entity;
	private String content;
	private UMImage image;
	private String webSite;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage image) {
		this.image = image;
	}

	public void setAppWebSite(String url) {
		webSite = url;
	}

	public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
		if (listener != null) {
			listener.onStart();
		}
		SENT.add(new Post(media, content, image == null ? null : image.toUrl(), webSite));
		if (listener != null) {
			listener.onComplete(media, 200, entity);
		}
	}

	/**
	 * Never calls onError or onCancel, unlike the SDK, which calls onCancel when the user backs
	 * out.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA media, SocializeListeners.UMAuthListener listener) {
		listener.onStart(media);
		String uid;
		synchronized (ACCOUNTS) {
			uid = ACCOUNTS.get(media);
			if (uid == null) {
				uid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				ACCOUNTS.put(media, uid);
			}
		}
		Bundle value = new Bundle();
		value.putString("uid", uid);
		listener.onComplete(value, media);
	}
}
