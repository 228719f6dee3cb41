/*
 * Shows a popup for writing a comment on the video identified by showVideoId, with at most one
 * attached picture and an optional reply target. Sending with a picture first fetches an upload
 * token from IkidsTVCMSApi, uploads the file through QiNiuService and then posts the comment with
 * the resulting URL. Without a picture the text is posted directly. After a successful post the
 * popup fills the public comment field with a locally built Comment and dismisses itself. show()
 * clears that field and the picture, so the field is non-null only if a post succeeded during the
 * current showing.
 */
package com.pelritor.aphone.ui.artattack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.QiNiuService;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;
import com.pelritor.aphone.common.api.cms.bean.Comment;
import com.pelritor.aphone.common.api.cms.bean.CommentResponseData;
import com.pelritor.aphone.common.api.cms.bean.GetQiniuTokenResponseData;
import com.pelritor.aphone.common.api.cms.bean.UserInfo;
import com.pelritor.aphone.common.utils.DialogUtil;
import com.pelritor.aphone.common.utils.MyToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.pelritor.aphone.ui.base.BasePopupWindow;
import com.pelritor.aphone.ui.base.EditTextPreIme;
import com.pelritor.aphone.ui.settings.user.profile.TakePicturePopup;
import com.ralnozo.aphone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view field is assigned in onCreate, so setImageFile, send and the listeners rely on
 * onCreate having run first.
 */
public class ArtAttackCommentPopup extends BasePopupWindow {

    private EditTextPreIme editText;
    private TextView wordsTextView;

    private View cameraButton;
    private View mDeleteButton;
    /**
     * The attached picture; when it is non-null, send takes the upload path instead of posting
     * text alone.
     */
    private File mImageFile;
    /**
     * Stays null until a post succeeds; show() resets it for each new showing.
     */
    public Comment comment;
    /**
     * The video id sent with every comment request.
     */
    private long showVideoId;

    private View mImageParentView;
    private ImageView mImageView;

    public ArtAttackCommentPopup(Activity activity, View parentView, long showVideoId) {
        super(activity, parentView);
        this.animation = false;
        this.translucence = false;
        this.showVideoId = showVideoId;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.popup_art_attack_comment);
        wordsTextView = (TextView) findViewById(R.id.art_attack_comment_words);

        editText = (EditTextPreIme) findViewById(R.id.art_attack_comment_edit);
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Counts raw characters, including spaces, unless the whole text is blank: "  " shows
            // "0/120", " a" shows "2/120". The 120 is only displayed here; no limit is enforced in
            // this listener.
            public void afterTextChanged(Editable s) {
                String content = editText.getText().toString();
                int length = content.length();
                if (TextUtils.isEmpty(content.trim())) {
                    length = 0;
                }
                wordsTextView.setText(String.format("%d/120", length));
            }
        });
        // Keeps the soft keyboard in step with focus: it is shown, after a delay, when focus
        // arrives and hidden when focus leaves.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.e("hasFocus:" + hasFocus);
                if (hasFocus) {
                    popupInputMethodWindow();
                } else {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        });

        // The back key is seen here before the input method consumes it, so one press closes the
        // whole popup. Returning false lets the event continue to its usual handling.
        editText.setOnKeyPreImeListener(new EditTextPreIme.OnKeyPreImeListener() {
            public boolean onKeyPreIme(View v, int keyCode, KeyEvent event) {
                LogUtils.e("event:" + event);
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        // Returning true for the send action marks it handled without calling send, so only the
        // send button posts a comment.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (actionId == EditorInfo.IME_ACTION_SEND);
            }
        });

        findViewById(R.id.art_attack_comment_send).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                send();
            }
        });

        cameraButton = findViewById(R.id.art_attack_comment_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picture chooser opens over the same parent view as this popup.
                TakePicturePopup popup = new TakePicturePopup(mActivity, mParentView);
                popup.show();
            }
        });

        mImageParentView = findViewById(R.id.art_attack_comment_image_parent);
        mImageView = (ImageView) findViewById(R.id.art_attack_comment_image);
        mDeleteButton = findViewById(R.id.art_attack_comment_image_delete);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setImageFile(null);
            }
        });
    }

    /**
     * Resets per-showing state, so a picture or a result left from an earlier showing never
     * carries over.
     */
    @Override
    public void show() {
        super.show();
        comment = null;
        setImageFile(null);
    }

    private UserInfo mAtUser;

    /**
     * The hint is applied only if the edit box already exists. mAtUser is stored either way and
     * later supplies the reply target's member id. Passing null leaves any earlier hint in place.
     */
    public void setAtUser(UserInfo user) {
        this.mAtUser = user;
        if (mAtUser != null && editText != null) {
            editText.setHint("回复" + mAtUser.nickname + ":");
        }
    }

    /**
     * null hides the preview and re-enables the camera button. A file shows the preview and
     * disables the camera, so at most one picture can be attached.
     */
    public void setImageFile(File file) {
        this.mImageFile = file;
        if (file == null) {
            mImageParentView.setVisibility(View.GONE);
            cameraButton.setEnabled(true);
        } else {
            mImageParentView.setVisibility(View.VISIBLE);
            cameraButton.setEnabled(false);

            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            // With both caches off, the preview is decoded from the file each time instead of
            // being served from a cached copy.
            builder.cacheInMemory(false);
            builder.cacheOnDisk(false);
            ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), mImageView, builder.build(),
                    new ImageLoadingListener() {
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                            // Place the delete button over the right edge of the scaled image
                            view.post(new Runnable() {
                                public void run() {
                                    int width = loadedImage.getWidth();
                                    int height = loadedImage.getHeight();

                                    int viewWidth = view.getWidth();
                                    int viewHeight = view.getHeight();

                                    float widthScale = (float) viewWidth / (float) width;
                                    float heightScale = (float) viewHeight / (float) height;

                                    // The smaller ratio is the one at which the whole bitmap fits
                                    // inside the view. Example: a 400x300 bitmap in a 200x200 view
                                    // gives ratios 0.5 and 0.667, so the scale is 0.5 and
                                    // targetWidth is 200. A 40-pixel-wide delete button then gets
                                    // a left margin of 200 - 20 = 180, centring it on the image's
                                    // right edge.
                                    float scale = Math.min(widthScale, heightScale);
                                    int targetWidth = (int) (scale * width);

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDeleteButton.getLayoutParams();
                                    layoutParams.leftMargin = targetWidth - mDeleteButton.getWidth() / 2;
                                    mDeleteButton.requestLayout();
                                }
                            });

                        }

                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }
        update();
    }

    /**
     * The picture, if any, must be uploaded first because the comment request carries its URL
     * rather than the file.
     */
    private void send() {
        if (mImageFile != null) {
            uploadImage();
        } else {
            comment(null);
        }
    }

    /**
     * The token call's generic result is turned into a typed bean by serialising it to JSON with
     * Gson and parsing it back.
     */
    private void uploadImage() {
        IkidsTVCMSApi.getQiniuToken(mActivity, UserDataConfig.getInstance(mActivity).getMemberId(), true,
                new PelriTorApiCallBack() {
                    public void onSuccess(Object data) {
                        Gson gson = new Gson();
                        final GetQiniuTokenResponseData pData = gson.fromJson(gson.toJson(data), GetQiniuTokenResponseData.class);
                        String token = pData.token;
                        final String domain = pData.accessDomain;

                        // The progress dialog covers only the file upload. complete dismisses it
                        // on both success and failure.
                        DialogUtil.showRequestDialog(mActivity, "");
                        QiNiuService.upload(token, mImageFile.getAbsolutePath(), null,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                                        DialogUtil.dismissRequestDialog();
                                        LogUtils.e(key + " " + respInfo + " " + jsonData);
                                        // Success needs status 200 and a "key" in the response
                                        // body. The public URL is the access domain, a slash and
                                        // that key, so domain "d" and key "k" give "d/k".
                                        if (respInfo.statusCode == 200 && jsonData != null && jsonData.has("key")) {
                                            try {
                                                String name = jsonData.getString("key");
                                                String url = domain + "/" + name;
                                                LogUtils.e(url);
                                                comment(url);
                                            } catch (JSONException e) {
                                                LogUtils.e(e.toString());
                                            }
                                        } else {
                                            // On a failed upload no comment is posted and the
                                            // popup stays open with its text and picture.
                                            MyToast.show(mActivity, "上传图片失败", Toast.LENGTH_LONG);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Posts only when the text has a non-blank character or an image URL exists. A blank message
     * without a picture does nothing and shows no message.
     */
    private void comment(String imageUrl) {
        final String content = editText.getText().toString();
        if (!TextUtils.isEmpty(content.trim()) || (imageUrl != null)) {
            String atMemberId = null;
            if (mAtUser != null) {
                atMemberId = mAtUser.memberId;
            }
            final String finalImageUrl = imageUrl;
            IkidsTVCMSApi.comment(mActivity, UserDataConfig.getInstance(mActivity).getMemberId(), this.showVideoId,
                    content, atMemberId, finalImageUrl, true, new PelriTorApiCallBack() {
                        public void onSuccess(Object data) {
                            // The box is cleared only after the server accepts the comment, so a
                            // failed request keeps the typed text.
                            editText.setText(null);
                            try {
                                HashMap<String, String> eventMap = new HashMap<>();

                                Gson gson = new Gson();
                                CommentResponseData pData = gson.fromJson(gson.toJson(data), CommentResponseData.class);
                                // The Comment combines the server's id and time text with the text
                                // captured before the request and the locally stored user info, so
                                // it can be shown without fetching the comment back.
                                comment = new Comment();
                                comment.timeAgo = pData.timeAgo;
                                comment.commentId = pData.commentId;
                                comment.content = content;
                                UserInfo info = UserDataConfig.getInstance(mActivity).getUserInfo();
                                comment.memberNickname = info.nickname;
                                comment.memberImage = info.memberImage;
                                comment.memberId = info.memberId;
                                if (mAtUser != null) {
                                    comment.atMemberId = mAtUser.memberId;
                                    comment.atMemberNickname = mAtUser.nickname;

                                    // The analytics map records whether the comment was a reply
                                    // and whether it carried a picture; it is sent in a single
                                    // event.
                                    eventMap.put("SuccessfulSendComment", "回复某人");
                                } else {
                                    eventMap.put("SuccessfulSendComment", "对视频进行评论");
                                }

                                if (finalImageUrl != null) {
                                    comment.commentImages = Arrays.asList(finalImageUrl);
                                    eventMap.put("PhotoInComment", "带照片");
                                } else {
                                    eventMap.put("PhotoInComment", "不带照片");
                                }

                                MobclickAgent.onEvent(mActivity, "MDCC_20160330_012", eventMap);
                            } catch (Exception e) {
                                LogUtils.e(e.toString(), e);
                            }
                            // Dismissal happens only on this success path, so the popup stays open
                            // if the request does not succeed.
                            dismiss();
                        }
                    });
        }
    }

    /**
     * The keyboard request waits 500 ms on the handler before calling showSoftInput.
     */
    private void popupInputMethodWindow() {
        handler.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 500);
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the popup,
     * so the delayed keyboard call runs on that thread.
     */
    private Handler handler = new Handler();

}
