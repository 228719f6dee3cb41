/*
 * Opens a popup below an anchor view with three share targets and sends the season's title and
 * cover image to the one tapped. show() stores the activity and season in fields before wiring the
 * buttons. The single shared click listener reads those fields, so it uses the values from the
 * latest show() call. Each call builds a new PopupWindow.
 */
package com.pelritor.aphone.ui.series.detail;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelritor.aphone.common.api.cms.bean.Season;
import com.pelritor.aphone.common.umeng.UmengShare;
import com.ralnozo.aphone.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SeriesDetailShareView {

    private Activity context;
    private Season season;

    public void show(Activity context, View v, Season season) {
        this.context = context;
        this.season = season;

        PopupWindow window = new PopupWindow(v.getContext());
        View view = LayoutInflater.from(context).inflate(R.layout.series_detail_share_dialog, null);
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.share_weixin).setOnClickListener(shareClick);
        view.findViewById(R.id.share_sina).setOnClickListener(shareClick);
        view.findViewById(R.id.share_qq).setOnClickListener(shareClick);

        // Converts 150 by 120 dp to pixels by hand, truncating the result. At density 2.0 this
        // gives a popup of 300 by 240 px.
        float density = v.getContext().getResources().getDisplayMetrics().density;
        window.setWidth((int) (150 * density));
        window.setHeight((int) (120 * density));
        window.setFocusable(true);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        window.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                location[0], location[1] + v.getHeight());
    }

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If show() has not run yet, or it was given a null season, a click does nothing.
            if (context == null || season == null) {
                return;
            }
            // The share text is built from a formatted string resource with the season's Chinese
            // title filled in. The cover image URL is passed alongside it.
            String text = context.getString(R.string.share_content, season.getTitleCn());
            String imageUrl = season.getCoverImg();
            // The button id picks the share platform. The WeChat button shares to WEIXIN_CIRCLE,
            // and an id matching none of the three is ignored.
            if (v.getId() == R.id.share_qq) {
                UmengShare.getInstance().share(context, SHARE_MEDIA.TENCENT, text, imageUrl, null);
            } else if (v.getId() == R.id.share_sina) {
                UmengShare.getInstance().share(context, SHARE_MEDIA.SINA, text, imageUrl, null);
            } else if (v.getId() == R.id.share_weixin) {
                UmengShare.getInstance().share(context, SHARE_MEDIA.WEIXIN_CIRCLE, text,
                        imageUrl, null);
            }
        }
    };

}
