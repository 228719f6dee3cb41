package com.pelritor.aphone.ui.settings.user.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.common.utils.LogUtils;
import com.pelritor.aphone.common.utils.FileUtil;
import com.ralnozo.aphone.R;

import java.io.File;

/**
 * The avatar's photo menu. Results come back to the activity's onActivityResult: 1 a camera
 * shot written to {@link FileUtil#PATH}/tmp.jpg (or handed back as "data"), 2 a picture chosen
 * and cropped, 3 a cropped picture; a cropped picture comes back as the bitmap "data".
 */
public class TakePicture {

	public static final int REQUEST_CAMERA = 1;
	public static final int REQUEST_GALLERY = 2;

	private TakePicture() {
	}

	/**
	 * Shows the menu of R.array.take_photo: take a photo, choose one, cancel.
	 */
	public static void chooseItem(final Activity activity) {
		new AlertDialog.Builder(activity).setItems(R.array.take_photo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The camera writes its shot to this file, the same TMP_FILE name that
				// TakePicturePopup uses.
				File file = new File(FileUtil.PATH, TakePicturePopup.TMP_FILE);
				// Any other item, the cancel at index 2, just closes the menu.
				if (which == 0) {
					// Without a storage folder the camera is not started, since its output file
					// could not be written.
					if (FileUtil.getDir() == null) {
						Toast.makeText(activity, "没有储存卡", Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					start(activity, intent, REQUEST_CAMERA);
				} else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					start(activity, cropExtras(intent), REQUEST_GALLERY);
				}
			}
		}).show();
	}

	/**
	 * Asks for a square crop of the file, returned as the bitmap "data" under the request code.
	 */
	public static void cropImage(Activity activity, File file, int code) {
		// A device with no handler for this action ends in the catch in start().
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		start(activity, cropExtras(intent), code);
	}

	/**
	 * Saves the bitmap as a JPEG in the app folder; null when that fails.
	 */
	public static File saveImage(Context context, String fileName, Bitmap bitmap) {
		return TakePicturePopup.saveImage(context, fileName, bitmap);
	}

	private static Intent cropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The crop is 100 by 100 px and comes back inline as "data" rather than as a file.
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		return intent;
	}

	private static void start(Activity activity, Intent intent, int code) {
		try {
			activity.startActivityForResult(intent, code);
		} catch (Exception e) {
			Toast.makeText(activity, "该手机无法截取头像", Toast.LENGTH_SHORT).show();
			LogUtils.e(e.toString(), e);
		}
	}
}
