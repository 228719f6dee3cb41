/*
 * Offers a choice between taking a photo and picking one from the gallery, launching either
 * through the owning activity for a result, plus static helpers the caller uses afterwards. The
 * request codes let that activity's onActivityResult tell the camera, picker and crop results
 * apart, and the camera writes its photo to TMP_FILE under FileUtil.PATH. getFileFromUri turns a
 * picked content Uri into a file path, cropImage asks for a square 100 by 100 crop, and saveImage
 * writes a bitmap as JPEG into the same directory.
 */
package com.pelritor.aphone.ui.settings.user.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.utils.FileUtil;
import com.pelritor.aphone.ui.base.BasePopupWindow;
import com.ralnozo.aphone.R;

import java.io.File;
import java.io.FileOutputStream;

public class TakePicturePopup extends BasePopupWindow implements View.OnClickListener {
    
    public static final String TMP_FILE = "tmp.jpg";
    
    /**
     * Passed to startActivityForResult and handed back to the hosting activity, which must check
     * for these same values.
     */
    public static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    public static final int REQUEST_CODE_GET_IMAGE = 2;
    public static final int REQUEST_CODE_CROP = 3;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhoto:
                imageCapture();
                // The popup closes right after launching; the result arrives at mActivity, not at
                // this popup.
                dismiss();
                break;
            case R.id.selectPhoto:
                getImage();
                dismiss();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
            default:
                break;
        }
    }

    public TakePicturePopup(Activity activity, View parentView) {
        super(activity, parentView);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.popup_take_picture);
        View contentView = getContentView();
        
        Button takeBtn = (Button) contentView.findViewById(R.id.takePhoto);
        Button selectPhoto = (Button) contentView.findViewById(R.id.selectPhoto);
        Button cancelBtn = (Button) contentView.findViewById(R.id.cancelBtn);
        
        takeBtn.setOnClickListener(this);
        selectPhoto.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
    
    /**
     * 拍照
     */
    private void imageCapture () {
        // The directory must exist because the camera app is told to write into it; a failing
        // mkdirs is reported as having no storage card.
        File outputImage = new File(FileUtil.PATH, TMP_FILE);
        if (!outputImage.getParentFile().exists()) {
            if (!outputImage.getParentFile().mkdirs()) {
                Toast.makeText(mActivity, "没有储存卡", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT set, the full photo goes to this file rather than coming back in the
        // result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputImage));
        mActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE_CAPTURE);
    }
    
    private void getImage () {
        File outputImage = new File(FileUtil.PATH, TMP_FILE);
        if (!outputImage.getParentFile().exists()) {
            if (!outputImage.getParentFile().mkdirs()) {
                Toast.makeText(mActivity, "没有储存卡", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        
        // Caught so a device with no app able to handle the pick only logs the error instead of
        // crashing.
        try {
            mActivity.startActivityForResult(intent, REQUEST_CODE_GET_IMAGE);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        }
    }
    
    /**
     * 从uri 中获取对应的file
     */
    public static File getFileFromUri(Uri uri, Context context) {
        File file = null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null,
                    null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Any failure here, such as a null cursor, a missing column or an empty result, lands
            // in the catch and the method returns null, so callers must check for it.
            cursor.moveToFirst();
            String imgPath = cursor.getString(column_index);
            file = new File(imgPath);
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return file;
    }
    
    /**
     * 裁剪图片
     * @param activity 页面
     * @param sourceUri 源图片
     * @param targetUri 输出到的文件
     * @param code 结果代码
     */
    public static void cropImage(Activity activity, Uri sourceUri, Uri targetUri, int code) {
        try {
            // Starting this action can throw on some devices; the user then gets a toast and no
            // result arrives.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪宽高比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 100);
            intent.putExtra("outputY", 100);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
            // With return-data false, the cropped image is written only to targetUri, which the
            // caller then reads.
            intent.putExtra("return-data", false);
            activity.startActivityForResult(intent, code);
        } catch (Exception e) {
            Toast.makeText(activity, "该手机无法截取头像", Toast.LENGTH_SHORT).show();
            LogUtils.e(e.toString(), e);
        }
    }
    
    /**
     * 保存bitmap到指定的文件
     */
    public static File saveImage(Context context, String fileName, Bitmap bitmap) {
        File outputImage = null;
        try {
            outputImage = new File(FileUtil.PATH, fileName);
            // Returns null with a toast when the directory cannot be made, so null means nothing
            // was written.
            if (!outputImage.getParentFile().exists()) {
                if (!outputImage.getParentFile().mkdirs()) {
                    Toast.makeText(context, "没有储存卡", Toast.LENGTH_LONG).show();
                    return null;
                }
            }
            FileOutputStream stream = new FileOutputStream(outputImage);
            // Written as JPEG at quality 75 of 100; a null bitmap is skipped, leaving an empty
            // file that is still returned.
            if (null != bitmap) bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
            stream.close();
        } catch (Exception e) {
            LogUtils.e(e.toString(), e);
            outputImage = null;
        }
        return outputImage;
    }

}
