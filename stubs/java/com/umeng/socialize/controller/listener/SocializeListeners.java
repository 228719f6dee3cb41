// Stand-in for the Umeng social SDK (not served by any registry): the share and sign-in listeners the app implements.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 means the post went out. */
		void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity);
	}

	/** Hears how a sign-in went; on success value holds the account id as "uid". */
	public interface UMAuthListener {
		void onStart(SHARE_MEDIA platform);

		void onComplete(Bundle value, SHARE_MEDIA platform);

		void onError(SocializeException e, SHARE_MEDIA platform);

		void onCancel(SHARE_MEDIA platform);
	}
}
