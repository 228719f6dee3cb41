/*
 * Receives WeChat callback requests, responses and intents through the Umeng callback activity.
 * The base class handles each one first, and each is then logged at error level for tracing.
 */
package com.pelritor.aphone.wxapi;

import android.content.Intent;

import com.android.common.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
		LogUtils.e( "weixin onReq:" + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		LogUtils.e( "weixin onResp:" + resp);
	}

	@Override
	protected void handleIntent(Intent intent) {
		super.handleIntent(intent);
		LogUtils.e( "weixin handleIntent:" + intent);
	}
}
