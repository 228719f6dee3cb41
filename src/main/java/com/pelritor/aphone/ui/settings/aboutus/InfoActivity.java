/*
 * Shows a plain text page whose action-bar title and body come from the "title" and "msg" intent
 * extras, set once when the activity is created.
 */
package com.pelritor.aphone.ui.settings.aboutus;

import android.os.Bundle;
import android.widget.TextView;

import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

/**
 * 显示一段说明文字, 标题和内容由 "title" 和 "msg" 传入
 */
public class InfoActivity extends CustomActionBarActivity {

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_info);
		setTitle(getIntent().getStringExtra("title"));
		((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("msg"));
	}
}
