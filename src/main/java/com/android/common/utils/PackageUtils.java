package com.android.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads this app's own package information: version and application meta-data.
 */
public class PackageUtils {

	private PackageUtils() {
	}

	/**
	 * Flags 0 read only the basic fields, such as the version. Null on failure, which the callers
	 * turn into their defaults.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
			return null;
		}
	}

	/**
	 * The versionName of the manifest, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null || info.versionName == null) {
			return "";
		}
		return info.versionName;
	}

	/**
	 * The versionCode of the manifest, or 0 when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A result of 0 on failure cannot be told apart from a manifest versionCode of 0.
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	/**
	 * The value of an application {@code <meta-data>} entry as a string, or null when the
	 * entry is missing.
	 */
	public static String getMetaData(Context context, String key) {
		// A failed lookup is logged and gives null, the same as a missing entry.
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			if (data == null) {
				return null;
			}
			// Bundle.get keeps the stored type, so a numeric entry comes back as its text. For
			// example, 123 gives "123".
			Object value = data.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
			return null;
		}
	}
}
