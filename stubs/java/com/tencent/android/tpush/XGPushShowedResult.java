// Stand-in for the Tencent push SDK (not served by any registry): a notification that was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {

	protected final long msgId;
	protected final String title;
	protected final String content;
	protected final String customContent;

	public XGPushShowedResult(long msgId, String title, String content, String customContent) {
		this.msgId = msgId;
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [msgId=" + msgId + ", title=" + title + ", content=" + content
				+ ", customContent=" + customContent + "]";
	}
}
