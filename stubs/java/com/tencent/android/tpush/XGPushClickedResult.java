// Stand-in for the Tencent push SDK (not served by any registry): a notification that was opened (0) or cleared (2).
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushShowedResult {

	private final long actionType;

	public XGPushClickedResult(long msgId, String title, String content, String customContent, long actionType) {
		super(msgId, title, content, customContent);
		this.actionType = actionType;
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return super.toString() + "[actionType=" + actionType + "]";
	}
}
