/*
 * Static helpers for the player screen: two launchers that pack extras into an Intent for
 * PlayerActivity, device lookups for serial, app version and Wi-Fi MAC, one-time setup of the
 * Wasabi DRM runtime, and a seconds-to-milliseconds string conversion. Each helper keeps no state
 * except the initialisation flag.
 */
package com.pelritor.aphone.ui.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.api.cms.bean.ShowVideo;
import com.intertrust.wasabi.drm.Engine;

import java.lang.reflect.Method;

public class PlayUtil {

	
	/**
	 * Public, static and not final, so any caller can reassign these values.
	 */
	public static String VIEW_FROM_POSTER = "0";
	public static String VIEW_FROM_SERIESLIST = "2";
	public static String VIEW_FROM_RECENT = "3";
	
	/**
	 * PlayerActivity must read these same key names; startTime travels as a String, not a number.
	 */
	public static void launchPlayActivity(Activity act, String id, String seriesId, String seasonId, boolean ispay, String source, String startTime, String videoName, boolean hasQuiz){
		Intent it = new Intent(act, PlayerActivity.class);
		it.putExtra("episode_id", id);
		it.putExtra("video_name", videoName);
		it.putExtra("source", source);
		it.putExtra("is_pay", ispay);						
		it.putExtra("series_id", seriesId);
		it.putExtra("season_id", seasonId);
		it.putExtra("start_time", startTime);
		it.putExtra("has_quiz", hasQuiz);
	    act.startActivity(it);	
	}

	/**
	 * Plays a show video from its own URL; it has no episode detail.
	 */
	public static void launchPlayActivity(Activity act, ShowVideo video) {
		Intent it = new Intent(act, PlayerActivity.class);
		it.putExtra("video_url", video.videoURL);
		it.putExtra("video_name", video.name);
		act.startActivity(it);
	}
	
	/**
	 * Returns "" if the reflective call fails, and the "unknown" default if the property is not
	 * set.
	 */
	public static String getSerial(){
		String serialnum = "";

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// SystemProperties.get is static, so the receiver passed to invoke is ignored.
			serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
			LogUtils.i("serialnum = " + serialnum);

		} catch (Exception ignored) {
			LogUtils.i("Can't get serial number!");
		}

		return serialnum;
	}
	
	public static void provision(Context context){
	}
	
	/**
	 * Returns "" if the package lookup throws.
	 */
	public static String getVersionName(Context context){
		String versionName = "";
		try {
		    versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}catch (Exception e) {}
		return versionName;
	}
	
	/**
	 * Returns null when the connection info has no MAC; otherwise the colons are stripped, so six
	 * two-digit hex pairs become one 12-character string.
	 */
	public static String getMacAddr(Context context){		
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String  macAddr = wifiMgr.getConnectionInfo().getMacAddress();
		if (macAddr != null) {
			macAddr = macAddr.replace(":", "");
		}
		return macAddr;
	}
	
	private static boolean inited;
	public static boolean initPlay(Context context){
		if (inited) {
			return inited;
		}
		// Set before the work starts, so a call made while setup is running returns true at once;
		// the catch resets it so a later call can retry.
		inited = true;
		Engine engine = null;
		try {
			com.intertrust.wasabi.Runtime.initialize(context.getDir("wasabi", Context.MODE_PRIVATE).getAbsolutePath());
			engine = new Engine();
			if (!engine.isPersonalized()) {
				engine.personalize(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			inited = false;
		} finally {
			// The engine is needed only to check and run personalization, so it is destroyed
			// whether or not that succeeded.
			if (engine != null) {
				engine.destroy();
			}
		}
		return inited;
	}
	
	 /**
	  * Multiplies by 1000 in int, for example 90 becomes "90000"; inputs above 2147483 overflow.
	  */
	 public static String  secondsToTimer(int seconds){
		 return ((Integer)(seconds * 1000)).toString(); 
		 
	 }
}
