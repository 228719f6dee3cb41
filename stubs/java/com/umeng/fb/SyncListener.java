// Stand-in for the Umeng feedback SDK (com.umeng.fb): what a conversation sync reports back.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	/** The user's replies this sync sent to the server. */
	void onSendUserReply(List<Reply> replyList);

	/** The developer replies this sync brought that were not here before (empty when none). */
	void onReceiveDevReply(List<Reply> replyList);
}
