package com.pelritor.aphone.common.api;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;

/**
 * Logs the saved user in again without a dialog, with the saved name and password or the
 * third-party account, so the saved user is fresh from the server. The callback (may be null)
 * hears of success after the user is stored; nothing happens when nobody is logged in.
 */
public class BackgroundLogin {

	private BackgroundLogin() {
	}

	public static void login(final Activity activity, final PelriTorApiCallBack callBack) {
		if (!UserDataConfig.isLogin()) {
			return;
		}
		final UserInfo saved = UserDataConfig.getUser();
		final String password = UserDataConfig.getPassword(activity);
		// Stores the fresh user, then tells the caller. Failures keep the default handling, which
		// lets the caller show its usual error.
		PelriTorApiCallBack store = new PelriTorApiCallBack() {
			@Override
			public void onSuccess(Object data) {
				Gson gson = new Gson();
				// data is what Gson read without a type, as maps and lists. Writing it back to
				// JSON and reading it again gives a UserInfo.
				UserInfo info = gson.fromJson(gson.toJson(data), UserInfo.class);
				if (info == null) {
					return;
				}
				// An empty uid marks a name-and-password login. Otherwise the saved uid and source
				// are put back on the answer and stored with it.
				if (TextUtils.isEmpty(saved.getUid())) {
					UserDataConfig.setUserInfo(activity.getApplicationContext(), info, password);
				} else {
					info.setUid(saved.getUid());
					info.setFrom(saved.getFrom());
					UserDataConfig.setThirdLoginUserInfo(activity.getApplicationContext(), info,
							saved.getUid(), saved.getFrom());
				}
				if (callBack != null) {
					callBack.onSuccess(data);
				}
			}
		};
		if (TextUtils.isEmpty(saved.getUid())) {
			IkidsTVCMSApi.login(activity, store, saved.getUserName(), password, false);
		} else {
			IkidsTVCMSApi.thirdLogin(activity, store, saved.getFrom(), saved.getUid(), false);
		}
	}
}
