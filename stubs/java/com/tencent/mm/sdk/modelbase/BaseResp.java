// Stand-in for the WeChat SDK (not served by any registry): WeChat's answer to the app, read from its intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public class BaseResp {

	public int type;
	public int errCode;
	public String errStr;
	public String transaction;

	/**
	 * The SDK's BaseResp is abstract and filled by fromBundle.
	 */
	public BaseResp(Bundle bundle) {
		type = bundle.getInt("_wxapi_command_type");
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}

	public int getType() {
		return type;
	}

	@Override
	public String toString() {
		return "BaseResp [type=" + type + ", errCode=" + errCode + ", errStr=" + errStr + ", transaction=" + transaction + "]";
	}
}
