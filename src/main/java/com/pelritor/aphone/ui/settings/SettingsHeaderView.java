/*
 * Header row of the settings list that shows either a login prompt or the logged-in user's name,
 * member level and avatar. onFinishInflate binds the child views from the layout. The owning
 * activity calls onActivityResume on each resume to choose between the two states from
 * UserDataConfig. onActivityResume uses the bound views, so it works only after inflation has
 * finished.
 */
package com.pelritor.aphone.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.Tools;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SettingsHeaderView extends RelativeLayout {

    private ImageView headImageView;
    private TextView usernameTextView;
    private TextView userLevelTextView;

    /**
     * Only the XML inflation constructor exists, so this view is meant to be created from a
     * layout.
     */
    public SettingsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headImageView = (ImageView) findViewById(R.id.settings_head);
        usernameTextView = (TextView) findViewById(R.id.settings_username);
        userLevelTextView = (TextView) findViewById(R.id.settings_user_level);
    }

    public void onActivityResume() {
        // When logged out, the level line is hidden and a null URI is passed to the image loader
        // for the head view in place of a user image.
        if (!UserDataConfig.isLogin()) {
            usernameTextView.setText(R.string.setting_login_font);
            userLevelTextView.setVisibility(GONE);
            ImageLoader.getInstance().displayImage(null, headImageView);
        } else {
            showUserInfo();
        }
    }

    private void showUserInfo() {
        UserInfo bean = UserDataConfig.getUser();
        // When logged in but no user object is stored, nothing changes and the previous texts stay
        // on screen.
        if (bean != null) {
            usernameTextView.setText(bean.getUserName());
            userLevelTextView.setVisibility(VISIBLE);
            // The level text is a fixed prefix followed by the member type's display string.
            userLevelTextView.setText("级别：" + bean.getMemberTypeDisplayString(getContext()));

            String url = bean.getMemberImg();
            // If the stored avatar string does not pass Tools.isUrl, the head image is left as it
            // was.
            if (Tools.isUrl(url)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory()
                        .cacheOnDisc()
                        .displayer(new RoundedBitmapDisplayer(
                                headImageView.getLayoutParams().width))
                        .build();

                imageLoader.displayImage(url, headImageView, options);
            }
        }
    }

}
