/*
 * Receives WeChat callbacks through the inherited callback activity, passing each request,
 * response and intent to the base handling first, then logging it at error level.
 */
package com.ralnozo.aphone.wxapi;

import android.content.Intent;

import com.android.common.utils.LogUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
        LogUtils.e("weixin onReq:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        LogUtils.e("weixin onResp:" + resp);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The base class processes the intent before the log line runs.
        super.handleIntent(intent);
        LogUtils.e("weixin handleIntent:" + intent);
    }
}
