/*
 * Downloads an APK from the "url" extra into update/update.apk under the app's external downloads
 * folder, on a background AsyncTask that shows percent progress. Once the file is written, the
 * installer opens it only if its package name matches this app and its signatures equal the
 * installed ones. The activity finishes after the task ends, whether or not the download
 * succeeded. onDestroy cancels a task that is still running.
 */
package com.pelritor.aphone.ui.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelritor.aphone.ui.base.UmengBaseActivity;
import com.ralnozo.aphone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateActivity extends UmengBaseActivity {

	private TextView text;
	private String url;
	private UpdateAsync task;
	private String path;
	private ProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		text = (TextView) findViewById(R.id.text);
		bar = (ProgressBar) findViewById(R.id.progress);
		File file  = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/update/");
		if(!file.exists()){
			// mkdirs also creates any missing parent folders of the update directory.
			file.mkdirs();
		}
		url = getIntent().getStringExtra("url");
		// path must be set before the background task reads it
		path = file + File.separator+"update.apk";
		// The task is kept in a field so onDestroy can cancel it.
		task = new UpdateAsync();
		task.execute();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
		// download never reaches the installer.
		if(!(task==null || task.isCancelled())){
			task.cancel(true);
		}
	}

	private class UpdateAsync extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection http = null;
			int i = 0;
			try {
				File file = new File(path);
				if(file.exists()){
					// Any earlier file is removed first, so a stale or partial download is never
					// reused.
					file.delete();
				}
				 file.createNewFile();
				 http = (HttpURLConnection)new URL(url).openConnection();
				 is = http.getInputStream();
				 // getContentLength gives -1 when the server sends no length, and the count>0 test
				 // then skips progress entirely.
				 long count = http.getContentLength();
				 long length = 0;
				 fos = new FileOutputStream(file);
				 byte[]buf = new byte[1024];
				 int len = 0;
				 while((len=is.read(buf))>0){
				 length+=len;
				 // progress is published on every eleventh read
				 if(count>0 && i++>=10){
				 // The product is computed in long before the cast, so large files don't overflow;
				 // 512000 of 1024000 bytes gives 50.
				 publishProgress((int)(length*100/count));
				 i=0;
				 }
				 fos.write(buf, 0, len);
				 }
				 fos.flush();
				 fos.close();
				 // The stream is closed and nulled before verification, so the archive is fully on
				 // disk and finally doesn't close it twice.
				 fos = null;
				 if(!matchesInstalledPackage(file)){
				 // A file that fails verification is deleted, and false skips the install step.
				 file.delete();
				 return false;
				 }
				 return true;
			} catch (Exception e) {
				// Any exception ends here and falls through to return false.
				e.printStackTrace();
			} finally {
				if(fos!=null){
					try {
						fos.close();
					} catch (Exception e) {
					}
					
				}
				if(is!=null){
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if(http!=null){
					http.disconnect();
				}
			}
			return false;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			text.setText("已下载"+values[0]+"%");
			bar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The null test guards the unboxing of the Boolean.
			if(result!=null && result){
				openFile(new File(path));
			}
			UpdateActivity.this.finish();
		}
		
	}
	
	private boolean matchesInstalledPackage(File file) {
		PackageManager pm = getPackageManager();
		// getPackageArchiveInfo returns null for a file it cannot parse as an APK.
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same signatures in the same order.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type makes the system route this view intent to the package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);

	}
}
