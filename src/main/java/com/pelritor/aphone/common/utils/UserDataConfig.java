/*
 * Keeps the logged-in user in one static UserInfo and mirrors it in the private "user_info"
 * SharedPreferences file, where every field is stored as a string. loadUserFromConfig rebuilds the
 * object from the file. setUserInfo and setThirdLoginUserInfo first wipe both the file and the
 * object through cleanData, then write the new user; modify, setNickname and setPhone change
 * single keys. The SharedPreferences handle is static and is created lazily by whichever method
 * needs it first, using the Context passed to it. The instance from getInstance works on the same
 * static user and file.
 */
package com.pelritor.aphone.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.common.utils.LogUtils;
import com.android.common.utils.ParseUtil;
import com.android.common.utils.Tools;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;

import java.util.List;

/**
 * 用户信息的统一保存接口,并提供接口支持
 */
public class UserDataConfig {

	/**
	 * Shared by every static method and created on first need from whichever Context is passed at
	 * that moment.
	 */
	private static SharedPreferences sp = null;

	/**
	 * Null until loadUserFromConfig or one of the setters runs, and null again after cleanData.
	 */
	private static UserInfo user;

	/**
	 * Public keys name the stored preferences, so other code can read or change single fields with
	 * modify.
	 */
	public static String KEY_BIRTHDAY = "birthday";
	public static String KEY_DIFFICULTY = "difficulty";
	public static String KEY_MEMBERID = "memberId";
	public static String KEY_USERNAME = "userName";
	public static String KEY_EMAIL = "email";
	public static String KEY_MEMBERLEVEL = "memberLevel";
	public static String KEY_MEMBERTYPE = "memberType";
	public static String KEY_MEMBERIMG = "memberImg";
	public static String KEY_MEMBERSEX = "memberSex";
	public static String KEY_EXPERIENCE = "experience";
	public static String KEY_VILIDDATA = "vilidData";
	public static String KEY_TOKEN = "token";
	public static String KEY_AGE = "age";
	/**
	 * The password, uid and from keys are private and are reached only through getPassword and the
	 * setters below.
	 */
	private static String KEY_PASSWORD = "pass";
	private static String KEY_UID = "uid";
	private static String KEY_FROM = "from";
	public static String KEY_NICKNAME = "nickname";
	public static String KEY_PHONE = "phone";
	public static String KEY_USERTYPE = "userType";

	private static final String USER_CONFIG = "user_info";

	private static UserDataConfig instance;

	private Context context;

	private UserDataConfig(Context context) {
		this.context = context;
	}

	/**
	 * The shared instance, over the same saved user as the static methods. The saved user is
	 * read on first use if the Application has not read it yet.
	 */
	public static synchronized UserDataConfig getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context appContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		if (instance == null) {
			instance = new UserDataConfig(appContext);
			if (user == null) {
				loadUserFromConfig(appContext);
			}
		} else {
			// Later calls replace the stored context, so setNickname and setPhone write with the
			// most recent one.
			instance.context = appContext;
		}
		return instance;
	}

	/**
	 * The logged-in member's id, or null when nobody is logged in.
	 */
	public String getMemberId() {
		if (!isLogin()) {
			return null;
		}
		String memberId = user.getMemberId();
		// An empty id also gives null, so callers only need a null check.
		return TextUtils.isEmpty(memberId) ? null : memberId;
	}

	/**
	 * The saved user; its fields are empty when nobody is logged in, and it is null after
	 * {@link #cleanData}.
	 */
	public UserInfo getUserInfo() {
		return user;
	}

	/**
	 * Changes the nickname of the saved user and saves it.
	 */
	public void setNickname(String nickname) {
		if (user != null) {
			user.nickname = nickname;
		}
		// The preference is written even when no user is held, so a later loadUserFromConfig still
		// picks up the nickname.
		modify(context, KEY_NICKNAME, nickname);
	}

	/**
	 * Changes the phone number of the saved user and saves it.
	 */
	public void setPhone(String phone) {
		if (user != null) {
			user.phone = phone;
		}
		modify(context, KEY_PHONE, phone);
	}

	/**
	 * Replaces the held user with a new object filled from the file. Keys that were never written
	 * read as the empty string, so with an empty file the user name is empty and isLogin returns
	 * false.
	 */
	public static void loadUserFromConfig(Context context) {
		user = new UserInfo();
		user.setBirthday(get(context, KEY_BIRTHDAY));
		user.setDifficulty(get(context, KEY_DIFFICULTY));
		user.setMemberId(get(context, KEY_MEMBERID));
		user.setUserName(get(context, KEY_USERNAME));
		user.setEmail(get(context, KEY_EMAIL));
		user.setMemberLevel(get(context, KEY_MEMBERLEVEL));

		// setUserInfo saves numbers as text, so a memberType of 3 is stored as "3" and parsed back
		// to 3, with 0 passed as the fallback value.
		user.memberType = ParseUtil.parseInt(get(context, KEY_MEMBERTYPE), 0);
		user.gender = ParseUtil.parseInt(get(context, KEY_MEMBERSEX), 0);
		user.setExperience(get(context, KEY_EXPERIENCE));
		user.setValidDate(get(context, KEY_VILIDDATA));
		user.setToken(get(context, KEY_TOKEN));
		user.setMemberImg(get(context, KEY_MEMBERIMG));
		user.setAge(ParseUtil.parseInt(get(context, KEY_AGE)));
		user.setUid(get(context, KEY_UID));
		user.setFrom(get(context, KEY_FROM));
		user.nickname = get(context, KEY_NICKNAME);
		user.phone = get(context, KEY_PHONE);
		user.userType = ParseUtil.parseInt(get(context, KEY_USERTYPE), 0);
	}

	public static UserInfo getUser() {
		return user;
	}

	public static boolean isLogin() {
		// Login is judged only by a non-empty user name; member id and token are not checked.
		if (user != null && !TextUtils.isEmpty(user.getUserName())) {
			return true;
		}
		return false;
	}

	/**
	 * With no user held this is false; otherwise UserInfo.isVIP decides.
	 */
	public static boolean isVIP() {
		if (user != null) {
			return user.isVIP();
		}
		return false;
	}

	/**
	 * Returns "" when no password was ever saved. This is also the case after a third-party login,
	 * because cleanData wipes the file and setThirdLoginUserInfo writes no password.
	 */
	public static String getPassword(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
		}
		return sp.getString(KEY_PASSWORD, "");
	}

	public static void setUserInfo(Context context, UserInfo info,
			String password) {
		// An edit passes no password: the saved password and third-party account stay for BackgroundLogin.
		if (password == null && user != null) {
			// Read before cleanData wipes the file; if it were read afterwards, the saved password
			// would be lost.
			password = getPassword(context);
			// Copies the held uid and from into the caller's info object itself, so they are
			// written again below.
			info.setUid(user.getUid());
			info.setFrom(user.getFrom());
		}
		// Clears every key and sets user to null, so any key not listed in the arrays below is
		// dropped from the file.
		cleanData(context);
		user = info;
		// Keys and values are paired by position, so both arrays must keep the same order and
		// length (18 entries each).
		String[] keys = new String[] { KEY_BIRTHDAY, KEY_DIFFICULTY, KEY_MEMBERID, KEY_USERNAME, KEY_EMAIL,
				 KEY_MEMBERLEVEL, KEY_MEMBERTYPE, KEY_MEMBERSEX, KEY_EXPERIENCE, KEY_VILIDDATA,
				 KEY_TOKEN, KEY_MEMBERIMG, KEY_AGE, KEY_NICKNAME, KEY_PHONE, KEY_USERTYPE, KEY_UID, KEY_FROM };
		String[] values = new String[] { info.getBirthday(), info.getDifficulty(), info.getMemberId(), info.getUserName(),
				 info.getEmail(),
				info.getMemberLevel(), info.memberType + "",
				info.gender + "", info.getExperience(),
				info.getValidDate(), info.getToken(), info.getMemberImg(), info.getAge() + "",
				info.nickname, info.phone, info.userType + "", info.getUid(), info.getFrom() };

		save(context, USER_CONFIG, Tools.getList(keys), Tools.getList(values));

		// When password is null and no user was held, no password key is written at all.
		if (password != null)
			modify(context, KEY_PASSWORD, password);
	}

	/**
	 * Works like setUserInfo without a password: 16 profile fields are saved, then from and uid
	 * are written as separate keys, and the password stays cleared.
	 */
	public static void setThirdLoginUserInfo(Context context, UserInfo info,
			String uid, String from) {
		cleanData(context);
		user = info;
		String[] keys = new String[] { KEY_BIRTHDAY, KEY_DIFFICULTY, KEY_MEMBERID, KEY_USERNAME, KEY_EMAIL,
				 KEY_MEMBERLEVEL, KEY_MEMBERTYPE, KEY_MEMBERSEX, KEY_EXPERIENCE, KEY_VILIDDATA,
				 KEY_TOKEN, KEY_MEMBERIMG, KEY_AGE, KEY_NICKNAME, KEY_PHONE, KEY_USERTYPE };
		String[] values = new String[] { info.getBirthday(), info.getDifficulty(), info.getMemberId(), info.getUserName(),
				 info.getEmail(),
				info.getMemberLevel(), info.memberType + "",
				info.gender + "", info.getExperience(),
				info.getValidDate(), info.getToken(), info.getMemberImg(), info.getAge() + "",
				info.nickname, info.phone, info.userType + "" };

		save(context, USER_CONFIG, Tools.getList(keys), Tools.getList(values));
		modify(context, KEY_FROM, from);
		modify(context, KEY_UID, uid);
	}

	/**
	 * commit writes the cleared file synchronously; afterwards getUser and getUserInfo return null
	 * until a user is loaded or set again.
	 */
	public static void cleanData(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
		user = null;
	}

	private static void save(Context context, String fileName,
			List<String> keys, List<String> values) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor et = sp.edit();
		// The loop runs over keys, so values must have at least as many entries.
		for (int i = 0; i < keys.size(); i++) {
			et.putString(keys.get(i), values.get(i));
		}
		et.commit();
	}

	/**
	 * Returns "" for an absent key, and null only when reading throws; the exception is logged.
	 */
	private static String get(Context context, String key) {
		String value = null;
		try {
			if (sp == null) {
				sp = context.getSharedPreferences(USER_CONFIG,
						Context.MODE_PRIVATE);
			}
			value = sp.getString(key, "");
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		return value;
	}

	public static void modify(Context context, String key, String value) {
		if (sp == null) {
			sp = context.getSharedPreferences(USER_CONFIG, Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor et = sp.edit();
		et.putString(key, value);
		// commit blocks until the single key is written, so a following get sees the new value.
		et.commit();
	}
}
