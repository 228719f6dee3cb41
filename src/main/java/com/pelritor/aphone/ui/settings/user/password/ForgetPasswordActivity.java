/*
 * First step of password recovery: an address that passes Tools.isEmail is sent with
 * IkidsTVCMSApi.findPwd, and other input only shows an error toast. A non-null response is
 * converted to a ForgetPasswordBean and passed to ResetPasswordActivity, and this screen then
 * finishes. A null response shows a failure message and keeps the form open so the user can retry.
 */
package com.pelritor.aphone.ui.settings.user.password;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.common.utils.Tools;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.ForgetPasswordBean;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

public class ForgetPasswordActivity extends CustomActionBarActivity {
	private EditText emailEditText;
	private View submitButton;

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_forget_password);

		setTitle(getString(R.string.forget_pwd));

		init();
	}

	private void init() {
		emailEditText = (EditText) findViewById(R.id.forget_password_email);
		submitButton = findViewById(R.id.forget_password_submit);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = emailEditText.getText().toString().trim();
				// Only text accepted by Tools.isEmail reaches the network call.
				if (Tools.isEmail(email)) {
					submit(email);
				} else {
					SysToast.show(ForgetPasswordActivity.this,
							ForgetPasswordActivity.this
									.getString(R.string.mial_input_error));
				}
			}
		});
	}

	private void submit(final String email) {
		IkidsTVCMSApi.findPwd(this, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
				// Null data counts as failure.
				if (data != null) {
					SysToast.show(getApplicationContext(), "已发送验证码到您的邮箱，进入密码重置页面");

					Gson gson = new Gson();
					ForgetPasswordBean pData = gson.fromJson(
							gson.toJson(data), ForgetPasswordBean.class);

					Intent intent = new Intent(ForgetPasswordActivity.this,
							ResetPasswordActivity.class);
					// The reset screen reads this with getSerializableExtra under the same key, so
					// the bean must stay Serializable.
					intent.putExtra(ResetPasswordActivity.EXTRA_BEAN, pData);
					startActivity(intent);
					// Finishing here means Back from the reset screen skips the email form.
					finish();
				} else {
					SysToast.show(ForgetPasswordActivity.this,
							ForgetPasswordActivity.this
									.getString(R.string.get_pwd_fial));
				}
			}
		}, email);
	}
}
