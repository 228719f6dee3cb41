// Stand-in for the Umeng social SDK (not served by any registry): the activity WeChat starts; it hands the intent on as a request or an answer, then finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/** Commands 3 and 4 are requests from WeChat; any other command is an answer to the app. */
	protected void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		int command = extras == null ? 0 : extras.getInt("_wxapi_command_type");
		if (command == 3 || command == 4) {
			onReq(new BaseReq(extras));
		} else if (command != 0) {
			onResp(new BaseResp(extras));
		} else {
			finish();
		}
	}

	public void onReq(BaseReq req) {
		finish();
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
