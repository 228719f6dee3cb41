// Stand-in for the Qiniu upload SDK (com.qiniu.android): URL-safe Base64.
package com.qiniu.android.utils;

import android.util.Base64;

public final class UrlSafeBase64 {
	private UrlSafeBase64() {
	}

	public static String encodeToString(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
