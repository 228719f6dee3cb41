/*
 * Static bridge to a native library that is loaded when the class initialises. start creates a
 * native instance, keeps its handle in cSelf and starts it. Every other call passes that handle,
 * so start must come first. Most control wrappers discard the native int result; only start and
 * stop return it. OnStatusChange forwards events to the listener registered with set_delegate.
 */
package com.jaldeVia.ikids;

import java.util.ArrayList;

public class UPnP {
	static {
		System.loadLibrary("jaldeVia-jni");
	}

	public static void set_delegate(OnStatusChange change) {
		on_status_change_ = change;
	}

	public static OnStatusChange on_status_change_ = null;
	/**
	 * Holds 0 until start runs, so native calls made before then receive a zero handle.
	 */
	private static long cSelf;

	public static int start() {
		cSelf = _init();
		return _start(cSelf);
	}

	public static int stop() {
		return _stop(cSelf);
	}

	/**
	 * Returns whatever list the native side builds for the current handle.
	 */
	public static ArrayList<Device> GetDeviceList() {
		return _get_device_list(cSelf);
	}

	public static int OnStatusChange(int what, String id, int code,
			String resp_message) {
		// A listener must be registered with set_delegate before any event is forwarded; otherwise
		// on_status_change_ is null and this call throws NullPointerException.
		return on_status_change_.OnChange(what, id, code, resp_message);
	}

	//////////////////////////////////////////////
	// UPnP Service
	public static void open_url(String id, String url) {
		_open_url(cSelf, id, url);
	}

	public static void play(String id) {
		_play(cSelf, id);
	}

	public static void getMediaInfo(String id) {
		_getMediainfo(cSelf, id);
	}

	public static void getPosition(String id) {
		_getPosition(cSelf, id);
	}

	public static void pause(String id) {
		_pause(cSelf, id);
	}

	public static void stopPlayer(String id) {
		_stopPlayer(cSelf, id);
	}

	/**
	 * 
	 * @param id 设备id
	 * @param position 目标位置
	 */
	public static void seek(String id, String position) {
		_seek(cSelf, id, position);
	}

	/**
	 * 
	 * @param id 设备id
	 * @param value 音量值
	 */
	public static void setVolume(String id, int value) {
		_setVolume(cSelf, id, value);
	}

	public static void getVolume(String id) {
		_getVolume(cSelf, id);
	}
	
	private static native long _init();

	private static native int _start(long self);
	
	private static native int _stop(long self);

	private static native ArrayList<Device> _get_device_list(long self);

	private static native int _open_url(long self, String id, String url);

	private static native int _play(long self, String id);
	
	private static native int _getMediainfo(long self, String id);
	
	private static native int _getPosition(long self, String id);
	
	private static native int _pause(long self, String id);
	
	private static native int _stopPlayer(long self, String id);
	
	private static native int _seek(long self, String id, String position);
	
	private static native int _setVolume(long self, String id, int value);
	
	private static native int _getVolume(long self, String id);
	
	private static native int _setMute(long self, String id, int value);
	
	private static native int _getMute(long self, String id);

	public static void setMute(String id, int value) {
		// value is an int passed straight through, and the native result is dropped, as with the
		// other control wrappers.
		_setMute(cSelf, id, value);
	}

	public static void getMute(String id) {
		_getMute(cSelf, id);
	}
}
