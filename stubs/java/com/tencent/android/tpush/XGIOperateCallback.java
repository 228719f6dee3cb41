// Stand-in for the Tencent push SDK (not served by any registry): the answer to an operation such as registering.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
