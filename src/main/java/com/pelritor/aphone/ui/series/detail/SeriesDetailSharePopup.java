/*
 * Popup window that shares a series or creative video to one of four SNS targets via UmengShare,
 * using text, image and URL fixed at construction. onCreate wires the close button and the four
 * share buttons to onClick, which dismisses the popup and starts the share. A positive showVideoId
 * marks a creative video: it selects which analytics event is logged and is the only case in which
 * a completed share (code 200) is reported to the CMS. The activity reference comes from
 * BasePopupWindow's mActivity.
 */
package com.pelritor.aphone.ui.series.detail;

import android.app.Activity;
import android.view.View;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.umeng.UmengShare;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.BasePopupWindow;
import com.ralnozo.aphone.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;

public class SeriesDetailSharePopup extends BasePopupWindow implements View.OnClickListener {

    private String text;
    private String imageURL;
    private String shareURL;
    /**
     * Zero or below means the share is treated as a program share, not a creative-video share; see
     * onClick and onComplete.
     */
    private long showVideoId;

    public SeriesDetailSharePopup(Activity context, View parent, String text, String imageURL, String shareURL, long showVideoId) {
        super(context, parent);
        this.text = text;
        this.imageURL = imageURL;
        this.shareURL = shareURL;
        this.showVideoId = showVideoId;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before anything else, so the close button and any unmatched view also close
        // the popup.
        dismiss();
        // A null inherited mActivity stops the click here, after the popup is already dismissed.
        if (mActivity == null) {
            return;
        }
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
            // The close button ends up here: no share target, so no share and no event.
            return;
        }
        UmengShare.getInstance().share(mActivity, media, text, imageURL, shareURL, listener);
        // Example: showVideoId 42 logs the creativity event with key CreativityShareMethods, while
        // 0 logs the program event with key ProgramShareMethods; both carry the same target label.
        if (showVideoId > 0) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("CreativityShareMethods", creativityShareMethods);
            MobclickAgent.onEvent(mActivity, "MDCC_20160330_008", map);
        } else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ProgramShareMethods", creativityShareMethods);
            MobclickAgent.onEvent(mActivity, "MDCC_20160330_014", map);
        }
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.popup_series_detail_share);
        View view = getContentView();
        // The close button shares this click handler and relies on the else branch in onClick to
        // do nothing but dismiss.
        view.findViewById(R.id.share_close).setOnClickListener(this);
        view.findViewById(R.id.share_weixin).setOnClickListener(this);
        view.findViewById(R.id.share_weixin_circle).setOnClickListener(this);
        view.findViewById(R.id.share_sina).setOnClickListener(this);
        view.findViewById(R.id.share_tencent).setOnClickListener(this);
    }

    SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            LogUtils.e("onStart");
        }

        @Override
        public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
            LogUtils.e(media + ":" + eCode + ":" + entity);
            // Requires both a 200 completion code and a positive showVideoId; program shares are
            // never sent to the CMS.
            if (eCode == 200) {
                if (showVideoId > 0) {
                    IkidsTVCMSApi.share(mActivity, UserDataConfig.getInstance(mActivity).getMemberId(), showVideoId, false, new PelriTorApiCallBack() {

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
        }
    };

}
