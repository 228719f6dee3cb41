// Stand-in for the Umeng feedback SDK (com.umeng.fb): the entry point; keeps this device's id, the
// user's contact and the conversation in preferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import java.util.UUID;

public class FeedbackAgent {

	private final SharedPreferences prefs;

	public FeedbackAgent(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
	}

	public Conversation getDefaultConversation() {
		return new Conversation(this);
	}

	public UserInfo getUserInfo() {
		UserInfo info = new Gson().fromJson(prefs.getString("user_info", null), UserInfo.class);
		return info == null ? new UserInfo() : info;
	}

	public void setUserInfo(UserInfo info) {
		prefs.edit().putString("user_info", new Gson().toJson(info)).commit();
	}

	/** The id the server files this device's conversation under, made once. */
	public synchronized String getUid() {
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	public SharedPreferences getPreferences() {
		return prefs;
	}
}
