package com.pelritor.aphone.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App settings kept in SharedPreferences: the daily watch-time limit and what was watched
 * today, the chosen play stream and the last update version seen.
 */
public class PelriTorConfig {

	private static final String CONFIG = "pelritor_config";

	private static final String KEY_WATCH_TIME = "watch_time";
	private static final String KEY_WATCHED_DAY = "watched_day";
	private static final String KEY_WATCHED_MILLIS = "watched_millis";
	private static final String KEY_PLAY_STREAM = "play_stream";
	private static final String KEY_UPDATE = "update";

	private PelriTorConfig() {
	}

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
	}

	private static String today() {
		// The day follows the device time zone, so "today" rolls over at local midnight. Locale.US
		// keeps the digits ASCII.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * Sets the daily watch-time limit in minutes; 0 means no limit.
	 */
	public static void setWatchTime(Context context, int minutes) {
		// A negative value is stored as 0, which means no limit.
		getSp(context).edit().putInt(KEY_WATCH_TIME, Math.max(0, minutes)).commit();
	}

	/**
	 * The daily watch-time limit in minutes; 0 (the default) means no limit.
	 */
	public static int getWatchTime(Context context) {
		return getSp(context).getInt(KEY_WATCH_TIME, 0);
	}

	/**
	 * Adds watched time to today's total. Time from an earlier day is dropped first.
	 */
	public static void addWatchedTime(Context context, long millis) {
		// Zero or negative durations are ignored and leave the stored day unchanged.
		if (millis <= 0) {
			return;
		}
		// When the stored day is not today, getTodayWatchedTime gives 0. So yesterday's 30 minutes
		// plus 5 minutes watched today stores 5 minutes.
		long total = getTodayWatchedTime(context) + millis;
		// The day and the total are written in one commit, so they always belong together.
		getSp(context).edit().putString(KEY_WATCHED_DAY, today())
				.putLong(KEY_WATCHED_MILLIS, total).commit();
	}

	/**
	 * Milliseconds watched today.
	 */
	public static long getTodayWatchedTime(Context context) {
		SharedPreferences sp = getSp(context);
		if (!today().equals(sp.getString(KEY_WATCHED_DAY, null))) {
			return 0;
		}
		return sp.getLong(KEY_WATCHED_MILLIS, 0);
	}

	/**
	 * True when there is no limit, or today's watched time is still below the limit.
	 */
	public static boolean hasPlayTime(Context context) {
		int limit = getWatchTime(context);
		if (limit <= 0) {
			return true;
		}
		// Working in long avoids int overflow. For example, a 30-minute limit is 1,800,000 ms, and
		// 1,799,999 ms watched still returns true.
		return getTodayWatchedTime(context) < limit * 60L * 1000L;
	}

	/**
	 * Saves the stream type last played ("ch", "cs", "eh" or "es").
	 */
	public static void savePlayStream(Context context, String type) {
		getSp(context).edit().putString(KEY_PLAY_STREAM, type).commit();
	}

	/**
	 * The stream type last played, or null when none was saved.
	 */
	public static String getPlayStream(Context context) {
		return getSp(context).getString(KEY_PLAY_STREAM, null);
	}

	/**
	 * Saves the version name of the last update offered.
	 */
	public static void setUpdate(Context context, String versionName) {
		getSp(context).edit().putString(KEY_UPDATE, versionName).commit();
	}

	/**
	 * The version name saved by {@link #setUpdate}, or "" when none.
	 */
	public static String getUpdate(Context context) {
		// The "" default lets callers compare the result without a null check.
		return getSp(context).getString(KEY_UPDATE, "");
	}
}
