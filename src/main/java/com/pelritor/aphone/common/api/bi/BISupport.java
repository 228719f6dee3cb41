package com.pelritor.aphone.common.api.bi;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.loopj.android.http.RequestParams;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.PelriTorConfig;

import java.util.UUID;

/**
 * Usage reporting (BI): the device id sent with requests and the app's exit mark.
 */
public class BISupport {

	private static final String CONFIG = "bi_support";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_EXIT_TIME = "exit_time";

	private static final String PLAY_EVENTS_URL = "http://api.media.example/api/v1/bi/play_events";

	/** The ANDROID_ID that many devices of one old Android release share. */
	private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

	private BISupport() {
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	/**
	 * A stable id for this device: the ANDROID_ID when there is a usable one, otherwise a random
	 * UUID made once and kept in preferences.
	 */
	public static synchronized String getDeviceId(Context context) {
		// synchronized, so two first calls at once cannot store two different random ids.
		SharedPreferences sp = getSp(context);
		String id = sp.getString(KEY_DEVICE_ID, null);
		// Once stored, the id is returned as is, so a later change of ANDROID_ID does not change
		// it.
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				LogUtils.e(e.toString(), e);
				id = null;
			}
			// A random UUID stays the same only as long as this app's preferences are kept.
			if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
				id = UUID.randomUUID().toString();
			}
			// commit writes at once, so the id is saved before it is returned.
			sp.edit().putString(KEY_DEVICE_ID, id).commit();
		}
		return id;
	}

	/**
	 * Marks that the user is leaving the app (the second press of the double back press): the
	 * time is kept as the last exit time.
	 */
	public static void exit(Context context) {
		long now = System.currentTimeMillis();
		// Written at once with commit, so the time is saved even if the process ends right after
		// the press.
		getSp(context).edit().putLong(KEY_EXIT_TIME, now).commit();
		LogUtils.d("BI exit " + getDeviceId(context) + " at " + now);
	}

	/**
	 * The time of the last {@link #exit} in milliseconds, 0 when never.
	 */
	public static long getLastExitTime(Context context) {
		return getSp(context).getLong(KEY_EXIT_TIME, 0);
	}

	/**
	 * Ends a play: its played time counts towards today's watch time (the parental limit), and the
	 * play is reported with the device id. A failed report is only logged.
	 */
	public static void endVideo(Context context, BIPlay play) {
		// Counted before the report is sent, so the watch time grows even when the report fails.
		PelriTorConfig.addWatchedTime(context, play.getPlayedMillis());
		RequestParams params = new RequestParams(play.toParams());
		params.put("deviceId", getDeviceId(context));
		IkidsTVCMSApi.httpRequest(context, "post", PLAY_EVENTS_URL, params, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public boolean onFailure(int statusCode, Throwable error, String content) {
				LogUtils.e("BI play not reported: " + statusCode + " " + content);
				// true, so a failed report shows the user no message.
				return true;
			}
		}, false);
	}
}
