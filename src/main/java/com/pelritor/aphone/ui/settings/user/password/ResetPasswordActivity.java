/*
 * Second step of password recovery: it needs the ForgetPasswordBean from ForgetPasswordActivity
 * and closes at once without it. The user enters the code and the new password twice. Local checks
 * run first, then updatePwd gets the bean's email and recovery values with the typed input, and
 * the screen closes after success.
 */
package com.pelritor.aphone.ui.settings.user.password;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.Tools;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.ForgetPasswordBean;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

import java.util.HashMap;

public class ResetPasswordActivity extends CustomActionBarActivity {
	/**
	 * The key is shared with ForgetPasswordActivity, which puts the bean under it.
	 */
	public static final String EXTRA_BEAN = "bean";

	private ForgetPasswordBean bean;

	private TextView codeText;
	private TextView passText;
	private TextView passCheckText;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_reset_password);

		setTitle(getString(R.string.reset_password));

		bean = (ForgetPasswordBean) getIntent().getSerializableExtra(
				EXTRA_BEAN);
		// Without the bean there is no email or recovery data to send, so the screen closes before
		// the button is wired.
		if (bean == null) {
			finish();
		} else {
			init();
		}
	}

	private void init() {
		codeText = (TextView) findViewById(R.id.reset_password_code);
		passText = (TextView) findViewById(R.id.reset_password_edit);
		passCheckText = (TextView) findViewById(R.id.reset_password_edit_repeat);

		findViewById(R.id.reset_password_submit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (check()) {
							// Code and password are sent as typed, without trimming.
							submit(bean, codeText.getText().toString(), passText
									.getText().toString());
						}
					}
				});
	}

	/**
	 * Rules run in a fixed order and only the first failure is shown; err stays empty when all
	 * pass. Example: "abc" typed twice with an empty code fails on length before the code is
	 * checked.
	 */
	private boolean check() {
		String err = "";
		if (TextUtils.isEmpty(passText.getText())) {
			err = "请正确输入密码";
		} else if (passText.getText().length() < 6
				|| passText.getText().length() > 12) {
			err = "密码6-12位";
		} else if (!passText.getText().toString()
				.equals(passCheckText.getText().toString())) {
			err = "两次密码输入不一致";
		} else if (TextUtils.isEmpty(codeText.getText())) {
			err = "请正确输入验证码";
		}

		if (!TextUtils.isEmpty(err)) {
			SysToast.show(getApplicationContext(), err);
			return false;
		}

		return true;
	}

	private void submit(ForgetPasswordBean pData, String inputCode,
			String inputPass) {
		// Keys and values pair up by position, so the two lists must keep the same order.
		HashMap<String, String> map = Tools.getHashMap(Tools.getList("email",
				"deviceTye", "newpassword", "random", "findPwdRandom",
				"findPwdCurrTime"),
				Tools.getList(pData.getEmail(), "3", inputPass, inputCode,
						pData.getFindPwdRandom(), pData.getFindPwdCurrTime()));
		IkidsTVCMSApi.updatePwd(this, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
				SysToast.show(getApplicationContext(), "设置成功");
				finish();
			}
		}, map);
	}

}
