/*
 * Reuses the registration form from RegisterActivity to bind a phone number to the current member.
 * onCreate hides the agreement controls, relabels the password hint and the button, and also hides
 * the password row when userType is 1. confirm proceeds only when checkInput passes, sending
 * phone, captcha, password and user type to bindPhone; success stores the phone locally, logs an
 * event and returns RESULT_OK to the launching activity.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.os.Bundle;
import android.view.View;

import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.settings.user.register.RegisterActivity;
import com.ralnozo.aphone.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 绑定手机号码
 */
public class UserPhoneActivity extends RegisterActivity {
	
	private int userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.user_phone_title));
		
		// Read once here and reused both for hiding the password row and as the user type sent on
		// binding.
		userType = UserDataConfig.getInstance(this).getUserInfo().userType;
		
		protocolButton.setVisibility(View.INVISIBLE);
		agreeCheck.setVisibility(View.INVISIBLE);
		
		passwordEditText.setHint(R.string.user_phone_passowrd_hint);
		
		if (1 == userType) {
			passwordRow.setVisibility(View.INVISIBLE);
		}
		
		registerButton.setText(R.string.finish);
	}

	@Override
	protected void confirm() {
		if (checkInput()) {
			
			final String phone = phoneTextView.getText().toString();
			final String password = passwordEditText.getText().toString();
			final String vc = captchaEditText.getText().toString();
			
			// userType + "" sends the type as text, e.g. 1 becomes "1".
			IkidsTVCMSApi.bindPhone(this, UserDataConfig.getInstance(this).getMemberId(), phone,
					vc, password, userType + "", true, 
					new PelriTorApiCallBack() {
						@Override
						public boolean onFailure(int statusCode,
								Throwable error, String content) {
							// Only responses with status 200 have their error content recorded as
							// an analytics event; false is returned in every case.
							if (statusCode == 200) {
				                HashMap<String,String> map = new HashMap<String,String>();
				                map.put("ErrorMessage", content);
				                MobclickAgent.onEvent(UserPhoneActivity.this, "MDCC_20160330_019", map);
							}
							return false;
						}
						
						@Override
						public void onSuccess(Object data) {
							SysToast.show(getApplicationContext(), "绑定手机号成功");
							UserDataConfig.getInstance(UserPhoneActivity.this).setPhone(phone);
							HashMap<String,String> map = new HashMap<String,String>();
			                map.put("EditPersonalInfo","点击绑定手机");
			                MobclickAgent.onEvent(UserPhoneActivity.this, "MDCC_20160330_016", map);
			                
			                setResult(RESULT_OK);

							finish();
						}
			});
			
			
		}
	}
	
}
