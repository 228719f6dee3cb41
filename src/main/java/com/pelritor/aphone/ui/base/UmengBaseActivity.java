package com.pelritor.aphone.ui.base;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base Activity that reports page time to Umeng analytics.
 */
public class UmengBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// Subclasses must call super in both onResume and onPause, or their page time goes
		// unreported.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
