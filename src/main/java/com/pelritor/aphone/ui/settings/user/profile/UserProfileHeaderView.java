/*
 * Header layout that finds its avatar image only after inflation; headImageView stays null until
 * onFinishInflate has run.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnozo.aphone.R;

/**
 * The profile list's header: the avatar, which the profile screen fills.
 */
public class UserProfileHeaderView extends RelativeLayout {

	public ImageView headImageView;

	public UserProfileHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The lookup waits for onFinishInflate because child views do not exist yet when the
		// constructor runs.
		headImageView = (ImageView) findViewById(R.id.user_profile_head);
	}
}
