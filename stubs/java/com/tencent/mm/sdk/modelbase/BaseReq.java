// Stand-in for the WeChat SDK (not served by any registry): a request WeChat sends to the app, read from its intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseReq {

	public int type;
	public String transaction;

	/**
	 * The SDK's BaseReq is abstract and filled by fromBundle.
	 */
	public BaseReq(Bundle bundle) {
		type = bundle.getInt("_wxapi_command_type");
		transaction = bundle.getString("_wxapi_basereq_transaction");
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "BaseReq [type=" + type + ", transaction=" + transaction + "]";
	}
}
