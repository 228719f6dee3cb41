// Stand-in for the Umeng social SDK (not served by any registry): the share listener the app implements.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {
		void onStart();

		/** eCode 200 means the post went out. */
		void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity);
	}
}
