/*
 * Shows a small share popup next to a player view and shares the given ShowVideo's cover image and
 * share URL to one of four SNS targets through UmengShare. show() stores the activity and video in
 * fields that the click listener and the SnsPostListener later read, so show must be called before
 * any share can complete. Each click logs a Umeng analytics event naming the chosen target, and a
 * completion code of 200 is reported to the CMS as a share of that video by the current member.
 */
package com.pelritor.aphone.ui.player;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.android.common.utils.LogUtils;
import com.android.common.utils.UnitConverter;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.ShowVideo;
import com.pelritor.aphone.common.umeng.UmengShare;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.ralnozo.aphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;

public class PlayerShareView {

    /**
     * Set on each show() call and read by both listeners; a new show() replaces them, so a pending
     * share completion reports against the latest video.
     */
    private Activity context;
    private PopupWindow window;
    private ShowVideo publicVideo;

    public void show(Activity context, View anchor, ShowVideo publicVideo) {
        this.context = context;
        this.publicVideo = publicVideo;
        // A new PopupWindow is built on every show(), so the field points only to the most recent
        // one.
        window = new PopupWindow(anchor.getContext());
        View view = LayoutInflater.from(context).inflate(R.layout.hot_videos_share_dialog, null);
        window.setContentView(view);
        // A fully transparent color drawable, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        view.findViewById(R.id.share_weixin).setOnClickListener(shareClick);
        view.findViewById(R.id.share_weixin_circle).setOnClickListener(shareClick);
        view.findViewById(R.id.share_sina).setOnClickListener(shareClick);
        view.findViewById(R.id.share_tencent).setOnClickListener(shareClick);
        window.setWidth(UnitConverter.dip2px(context, 150));
        window.setHeight(UnitConverter.dip2px(context, 140));
        // Focusable so the popup takes input, including the back key, while it is shown.
        window.setFocusable(true);
        //popupWindow显示在anchor的左下方
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Example at density 2: anchor at (600,100) px, height 50, width 150dp = 300px, so x = 600
        // - 300 + 80 = 380 and y = 100 + 50 + 10 = 160; the popup's right edge ends 40dp right of
        // the anchor's left edge, 5dp below it.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, location[0] - window.getWidth() + UnitConverter.dip2px(context, 40), location[1] + anchor.getHeight() + UnitConverter.dip2px(context, 5));
    }

    private View.OnClickListener shareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Guard for a click arriving with no stored activity or video; nothing is dismissed in
            // that case.
            if (context == null || publicVideo == null) {
                return;
            }
            // The popup is dismissed before the share starts, whichever target was clicked.
            window.dismiss();
            String text = context.getString(R.string.share_content_show);
            String imageURL = publicVideo.coverImage;
            String shareURL = publicVideo.shareURL;
            SHARE_MEDIA media = null;
            String creativityShareMethods = "";
            if (v.getId() == R.id.share_tencent) {
                media = SHARE_MEDIA.TENCENT;
                creativityShareMethods = "分享到腾讯微博";
            } else if (v.getId() == R.id.share_sina) {
                media = SHARE_MEDIA.SINA;
                creativityShareMethods = "分享到新浪微博";
            } else if (v.getId() == R.id.share_weixin) {
                media = SHARE_MEDIA.WEIXIN;
                creativityShareMethods = "分享到微信聊天";
            } else if (v.getId() == R.id.share_weixin_circle) {
                media = SHARE_MEDIA.WEIXIN_CIRCLE;
                creativityShareMethods = "分享到微信朋友圈";
            } else {
                // Any view other than the four share buttons leaves no target, so neither the
                // share nor the analytics event runs.
                return;
            }
            UmengShare.getInstance().share(context, media, text, imageURL, shareURL, listener);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("PlayerShareMethods", creativityShareMethods);
            // The event is logged when the share is started, not when it completes, so cancelled
            // or failed shares are counted too.
            MobclickAgent.onEvent(context, "MDCC_20160330_020", map);
        }
    };

    SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            LogUtils.e("onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
            LogUtils.e(media + ":" + eCode + ":" + entity);
            // Only a completion code of 200 is reported to the CMS; any other code is just logged.
            if (eCode == 200) {
                // Reads publicVideo directly, without the null check done in shareClick.
                IkidsTVCMSApi.share(context, UserDataConfig.getInstance(context).getMemberId(), publicVideo.showVideoId, false, new PelriTorApiCallBack() {

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public boolean onFailure(int statusCode, Throwable error, String content) {

                        return true;
                    }
                });
            }
        }
    };

}
