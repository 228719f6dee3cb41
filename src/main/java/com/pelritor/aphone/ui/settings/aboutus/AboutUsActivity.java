/*
 * Shows an about screen whose text includes the app version and has two buttons; each button opens
 * InfoActivity with a title and a message.
 */
package com.pelritor.aphone.ui.settings.aboutus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.common.utils.PackageUtils;
import com.pelritor.aphone.ui.base.CustomActionBarActivity;
import com.ralnozo.aphone.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends CustomActionBarActivity {

	@Override
	public void onBaseCreate(Bundle savedInstanceState) {
		setContentViewId(R.layout.activity_aboutus);
		setTitle(R.string.set_about_me_font);
		TextView contentTextView = (TextView) findViewById(R.id.tv_content);
		// The version is the version name, a dot, then the version code, so name 2.1 with code 15
		// fills the about text's placeholder as 2.1.15.
		contentTextView.setText(getString(R.string.aboutus_content, PackageUtils.getVersionName(this) + "." + PackageUtils.getVersionCode(this)));
		findViewById(R.id.btn_declaration).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo(R.string.aboutus_declaration, R.string.aboutus_user_privacy);
			}
		});
		findViewById(R.id.btn_clause).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo(R.string.aboutus_clause, R.string.aboutus_user_clause);
			}
		});
	}
	
	/**
	 * Resolves both resource ids here and sends the resulting text as extras under the keys title
	 * and msg.
	 */
	private void showInfo(int title, int msg){
		Intent intent = new Intent(this, InfoActivity.class);
		intent.putExtra("title", getString(title));
		intent.putExtra("msg", getString(msg));
		startActivity(intent);
	}

}
