/*
 * Lets the user edit the nickname, prefilled from the stored user info. Saving sends it to the
 * server through updateMemberInfo, and only on success writes it to UserDataConfig, logs an
 * analytics event and closes the screen.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 编辑昵称
 */
public class UserNicknameActivity extends CustomActionBarActivity {
	
	private EditText nicknameEditText;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_nickname);
		
		setTitle(R.string.user_nickname_title);
		setRightButton("保存");
		
		nicknameEditText = (EditText) findViewById(R.id.user_nickname);
		nicknameEditText.setText(UserDataConfig.getInstance(this).getUserInfo().nickname);
	
	}

	@Override
	protected void onRightButtonClick() {
		final String nickname = nicknameEditText.getText().toString();
		
		// Blank or spaces-only input is rejected, but the value sent is untrimmed, so surrounding
		// spaces are kept.
		if (TextUtils.isEmpty(nickname.trim())) {
			SysToast.show(this, "请输入昵称");
			return ;
		}
		
		IkidsTVCMSApi.updateMemberInfo(this, UserDataConfig.getInstance(this).getMemberId(), 
				null, nickname, true, new PelriTorApiCallBack() {
					@Override
					public void onSuccess(Object data) {
						// save
						UserDataConfig.getInstance(UserNicknameActivity.this).setNickname(nickname);
						
		                HashMap<String,String> map = new HashMap<String,String>();
		                map.put("EditPersonalInfo","点击修改昵称");
		                
		                MobclickAgent.onEvent(UserNicknameActivity.this, "MDCC_20160330_016", map);
						
						finish();
					}
				});
	}
}
