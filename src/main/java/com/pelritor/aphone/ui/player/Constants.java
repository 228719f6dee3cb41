/*
 * Static values shared across screens: intent and bundle keys, message codes, timing values,
 * server base URLs, return codes, date patterns with ready-made formatters, and SDK version
 * checks. Nothing needs an instance. DRM_SERVER_URL and the three BO_SERVER_* URLs are not final
 * and can be reassigned at run time; every other field is final.
 */
package com.pelritor.aphone.ui.player;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constants {

    /**
     * The string value, not the field name, is what intents and bundles store, so sender and
     * receiver must use the same constant.
     */
    public static final String INTENT_STRING_VIDEO_URL = "ivmvp_video_url";
    public static final String INTENT_ARG_VIDEO_CURRENT_DURATION = "ivmvp_video_current_duration";
    public static final String BUNDLE_KEY_VIDEO_LIST = "ivmp_video_list";
    public static final String BUNDLE_KEY_PICTURE_LIST = "ivmp_picture_list";
    public static final String INTENT_ARGS_SINGLE_PLAY = "single_play";    
    public static final String INTENT_ARGS_VIDEO_TITLE = "video_title";
    public static final String INTENT_ARGS_VIDEO_URL = "video_url";
    public static final String INTENT_ARGS_VIDEO_POSITION = "video_position";
    public static final String INTENT_ARGS_PICTURE_LIST_INDEX = "picture_list_cur_index";
    public static final String INTENT_ARGS_VIDEO_LIST_INDEX = "video_list_cur_index";
    public static final String INTENT_ARGS_TIME_TO_START = "time_to_start_to_play";    
    public static final String INTENT_ARGS_FROM_PLAYER = "from_player";
    public static final String INTENT_ARGS_DEVICE_NAME = "device_name";
    public static final String INTENT_ARGS_DEVICE_UUID = "device_uuid";
    public static final String INTENT_ARG_PIC_URL = "pic_url";
    public static final String INTENT_ARG_HITS = "hits";
    public static final String INTENT_ARG_GUID = "guid";
    public static final String INTENT_ARG_NAME = "name";
    
    public static final long VIDEO_PROGRESS_MAX_VALUE = 1000;
    public static final int DMC_REFRESH_TIME = 1000;
    /**
     * The codes are distinct (1, 2, 3, 4 and 11), so they can share one switch without clashing.
     */
    public static final int MSG_WHAT_UPDATE_VIDEO_PROGRESS = 1;
    public static final int MSG_WHAT_UPDATE_LOADING_VIEW = 2;
    public static final int MSG_WHAT_HIDE_CONTROLLER = 3;
    public static final int MSG_WHAT_HIDE_EPISODE_LIST = 4;
    public static final int MSG_WHAT_HIDE_PROGRESS_TIMEVIEW = 11;
    public static final int INTENT_ARG_REQUEST_CODE_DLNA = 1;
    public static final String DLNA_STATE_PLAYING = "PLAYING";
    public static final String DLNA_STATE_PAUSED = "PAUSED_PLAYBACK";
    public static final String DLNA_STATE_STOPPED = "STOPPED";
    public static final String PROMOTION_TAG_HOME = "mobileHome";
    public static final String PROMOTION_TAG_STARTUP = "startupAdvertisement";
    public static final String PROMOTION_TYPE_IMAGE = "image";
    public static final int HTTP_SOCKET_PORT = 8088;
    public static final int GALLERY_SCROLL_INTERVAL = 5000;
    public static final int PROMOTION_TIME_TO_FADE = 1500;
    /**
     * -1, 0 and 1 keep before < middle < after, so these values can be compared numerically as
     * well as matched.
     */
    public static final int TIME_BEFORE = -1;
    public static final int TIME_MIDDLE = 0;
    public static final int TIME_AFTER = 1;
    public static final String DRM_TYPE_STRING = "loco";
    public static final int DRM_TYPE_INT = 1;
    
    public static final String BO_CLIENT_URL = "http://cns-client.stream-provider.example";
    public static final String BO_OPERATOR_URL = "http://appbootstrap.stream-provider.example";
    /**
     * Return codes are strings ("0", "999", "113"), so they are matched with text equality rather
     * than numeric comparison.
     */
    public static final String BO_RET_CODE_SUCESS = "0";
    public static final String BO_RET_CODE_NOT_FOUND = "999";
    public static final String BO_RET_CODE_ERROR_PERMISSION_INSUFFICIENT_BALANCE = "113";
    public static final String DATE_FORMATE = "yyyy-MM-dd";
    /**
     * The quoted T is a literal separator, and Z reads a numeric zone offset such as +0800.
     */
    public static final String EPG_DATA_FORMATE = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String EXPIRY_TIME_FORMATE = "yyyy-MM-dd HH:mm:ss";
    public static final int EPG_DAY_RANGE = 7;
    
    public static final String VIDEO_REFERER = "http://sports.broadcaster.example/";
    
    public static final String DEVICE_GROUP_MOBILE = "Mobile";
    public static final String DEVICE_GROUP_TABLET = "Tablet";
    /**
     * Selects the mobile group. As a compile-time constant, it is inlined into any class that
     * reads it.
     */
    public static final String DEVICE_GROUP = DEVICE_GROUP_MOBILE;
    
    /**
     * The products are 60000 and 15000.
     */
    public static final int DLNA_CONNECTION_TIME_OUT = 60 * 1000;
    public static final int HTTP_MAX_TIME_OUT = 15 * 1000;
    
    public static final String IMAGE_PROMOTION_CACHE_DIR = "Promotion";
    public static final String IMAGE_GALLERY_CACHE_DIR = "Loco_Gallery";
    public static final String IMAGE_GRIDVIEW_CACHE_DIR = "Loco_Gridview";
    public static final String IMAGE_CACHE_DIR = "vod";
    
    public static final String RECOMENDATION_TYPE_LATEST = "latest";
    public static final String PROTOCOL = "hls0";
    public static final String HLS_TYPE = "hls0";
    
    public static final int GRID_VIEW_COL_NUM_CATEGORY = 2;
    public static final int GRID_VIEW_COL_NUM_CONTENT = 3;
    
    public static final String VOD_MAX_RESULT = "50";
    
    public static final int SPLASH_SCREEN_DELAY = 1500;
    
    public static final String PLAYER_API_VERSION = "1.9";
    public static final String REPORT_API_VERSION = "2.0";
    
    public static final String PROJECT_NAME = "PROJECT_NAME_PLACEHOLDER";
    
    /* Deal with error code */
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR = 101;
	public static final int MEDIA_ERROR_DRM_SERVER_ERR = 102;
	public static final int MEDIA_ERROR_NOT_SUPPORT_RESOUTION_ERR = 103;
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NET_OK = 1010;
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR_M3U8 = 1011;
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NO_SEGMENT_SOURCE = 1012;
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR_NOT_TS = 1013;
	public static final int MEDIA_ERROR_STREAM_SERVER_ERR_DL_TS = 1014;
	
	/**
	 * Not final, so it is not a compile-time constant: readers see whatever value was last
	 * assigned at run time, unlike the inlined final strings around it.
	 */
	public static String DRM_SERVER_URL = "https://locodrm-server.stream-provider.example";
	public static final int DRM_RETRY_TIMES = 5;

	public static final String FILENAME = "uri.m3u8";
	
	/**
	 * Each formatter is built from a pattern above with Locale.US, so digits and month handling do
	 * not change with the device language. All three are single shared instances.
	 */
	public static final SimpleDateFormat mSimpledateformat = new SimpleDateFormat(EPG_DATA_FORMATE,  Locale.US);
	public static final SimpleDateFormat mExpiryTimeformat = new SimpleDateFormat(EXPIRY_TIME_FORMATE, Locale.US);
	public static final SimpleDateFormat mDateformat = new SimpleDateFormat(DATE_FORMATE, Locale.US);
	public static final String SALT = "REPORT_SALT_PLACEHOLDER";
	
	/**
	 * The product is 6000.
	 */
	public static final int UI_DELAY_TIME = 6 * 1000;
	
	public static final String LOCALE_HK = "HK";
	
	public static final int OFF_SCREEN_PAGE_LIMIT = 5;
	
	public static final int RATING_STAR_NUM = 5;
	public static final int RATING_STEP = 10;
	
	public static final String FRAGMENT_ARG_CONTENT_ID = "contentId";
	
	/**
	 * Like DRM_SERVER_URL, these three base URLs are plain static fields that can be replaced at
	 * run time.
	 */
	public static  String BO_SERVER_API_URL = "https://ibrand-api.stream-provider.example";
	public static  String BO_SERVER_IMAGE_URL = "http://ibrand.static.stream-provider.example";
	public static  String BO_SERVER_REPORT_URL = "http://ibrand.report.stream-provider.example";
	public static final String OPERATOR = "epl";
	
	/**
	 * Each check compares SDK_INT with the named version code using >=, so it holds on that
	 * release and every later one. On a Jelly Bean device, hasHoneycomb and hasFroyo are also
	 * true.
	 */
	public static final boolean hasJellyBean() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static final boolean hasHoneycombMR1() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static final boolean hasHoneycomb() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static final boolean hasGingerbread() {
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static final boolean hasFroyo() {
	    // Can use static final constants like FROYO, declared in later versions
	    // of the OS since they are inlined at compile time.
	    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
