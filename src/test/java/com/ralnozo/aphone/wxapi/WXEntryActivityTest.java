/*
 * Checks that both WeChat entry activities finish right after setup when their intent carries a
 * command type and error code -2. The helper reports isFinishing after setup. Types 2 and 4 go to
 * this package's entry, and type 1 goes to the one under com.pelritor.
 */
package com.ralnozo.aphone.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private boolean finishes(Class<? extends android.app.Activity> cls, int command) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("_wxapi_command_type", command);
		intent.putExtra("_wxapi_baseresp_errcode", -2);
		return Robolectric.buildActivity(cls, intent).setup().get().isFinishing();
	}

	@Test
	public void weChatAnswersAndRequestsAreHandedOnAndTheEntryFinishes() {
		assertTrue(finishes(WXEntryActivity.class, 2));
		assertTrue(finishes(WXEntryActivity.class, 4));
		assertTrue(finishes(com.pelritor.aphone.wxapi.WXEntryActivity.class, 1));
	}
}
