/*
 * Two steps run in order. doLogin asks the platform SDK for an OAuth grant, and only a non-empty
 * uid from that grant reaches thirdLogin, which sends the platform name and uid to the server. The
 * server's reply becomes the stored user, and the profile screen then replaces the calling
 * Activity.
 */
package com.pelritor.aphone.common.umeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.profile.UserProfileActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Locale;

/**
 * Third-party login: the platform signs the user in and hands back its account id, the passport
 * server logs in the member of that account, the user is stored and the profile opens in place
 * of the calling screen.
 */
public class UmengLogin {

	private UmengLogin() {
	}

	public static void doLogin(final Activity activity, final SHARE_MEDIA media) {
		UMServiceFactory.getUMSocialService("com.umeng.login").doOauthVerify(activity, media,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// The grant bundle may be null or may lack a uid. Either case ends with
						// the same failure toast as onError, and the server is not called.
						String uid = value == null ? null : value.getString("uid");
						if (uid == null || uid.length() == 0) {
							SysToast.show(activity, "授权失败");
							return;
						}
						// The platform enum's text, lower-cased, is sent as "from". Locale.US
						// keeps the lowering the same whatever the device language is.
						thirdLogin(activity, platform.toString().toLowerCase(Locale.US), uid);
					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						SysToast.show(activity, "授权失败");
					}

					// A cancelled grant shows nothing, and the user stays on the calling screen.
					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	private static void thirdLogin(final Activity activity, final String from, final String uid) {
		IkidsTVCMSApi.thirdLogin(activity, new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson gson = new Gson();
				// The callback hands over an untyped object, so it is written back to JSON and
				// parsed as UserInfo. Fields the reply lacks keep their Java defaults.
				UserInfo info = gson.fromJson(gson.toJson(data), UserInfo.class);
				if (info != null) {
					// uid and from come from the grant, not from the reply. They are set on the
					// bean and also passed to UserDataConfig beside it.
					info.setUid(uid);
					info.setFrom(from);
					UserDataConfig.setThirdLoginUserInfo(activity.getApplicationContext(), info, uid, from);
					activity.startActivity(new Intent(activity, UserProfileActivity.class));
					// Finishing takes the calling screen off the back stack. On a null reply
					// nothing happens, and the user stays where they are.
					activity.finish();
				}
			}
		}, from, uid, true);
	}
}
