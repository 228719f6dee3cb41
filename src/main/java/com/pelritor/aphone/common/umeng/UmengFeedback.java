package com.pelritor.aphone.common.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.List;

/**
 * Umeng feedback: this device's conversation with the developers.
 */
public class UmengFeedback {

	/**
	 * Adds the message (and the contact, when given) and sends it at once.
	 */
	public static void sendMsg(Context context, String contact, String content, SyncListener listener) {
		FeedbackAgent agent = new FeedbackAgent(context);
		if (!TextUtils.isEmpty(contact)) {
			UserInfo info = agent.getUserInfo();
			// The contact goes into the contact map under the key "plain". It is set before the
			// reply, so the same sync sends both.
			info.getContact().put("plain", contact);
			agent.setUserInfo(info);
		}
		agent.getDefaultConversation().addUserReply(content);
		// sync sends the reply just added and fetches new replies. The outcome reaches listener.
		agent.getDefaultConversation().sync(listener);
	}

	/**
	 * The conversation as last synced, oldest first.
	 */
	public static List<Reply> getUmengFeedBack(Context context) {
		// This makes no network call and returns only what the last sync stored.
		return new FeedbackAgent(context).getDefaultConversation().getReplyList();
	}

	/**
	 * Sends what is pending and fetches the developers' replies.
	 */
	public static void async(Context context, SyncListener listener) {
		new FeedbackAgent(context).getDefaultConversation().sync(listener);
	}
}
