package com.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state queries through {@link ConnectivityManager}.
 */
public class NetworkUtils {

	private NetworkUtils() {
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetwork(Context context) {
		// Any failure, a null context included, is logged and counts as having no network.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
			return null;
		}
	}

	/**
	 * True when there is an active network that is connected.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An active network may still be connecting. Only a connected one counts.
		return info != null && info.isConnected();
	}

	/**
	 * True when the active, connected network is a mobile (cellular) one.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// The type is compared exactly, so only TYPE_MOBILE counts as mobile.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * True when the active, connected network is Wi-Fi.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isWifiNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
