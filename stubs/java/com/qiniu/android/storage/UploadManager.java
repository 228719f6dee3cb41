// Stand-in for the Qiniu upload SDK (com.qiniu.android): posts the file as a multipart form
// (token, key, file) to the upload host, served by the stand-in server, which stores it and
// answers {"key":…}. The served SDK resolves its hosts through fixed public DNS servers.
package com.qiniu.android.storage;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public final class UploadManager {
	static final String UPLOAD_HOST = "http://upload.files.example/";

	/** Uploads the file; the handler runs on the calling thread's looper. */
	public void put(String filePath, final String key, String token,
			final UpCompletionHandler handler, UploadOptions options) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		if (key != null) {
			params.put("key", key);
		}
		try {
			String mimeType = options == null || options.mimeType == null
					? "application/octet-stream" : options.mimeType;
			params.put("file", new File(filePath), mimeType);
		} catch (Exception e) {
			handler.complete(key, new ResponseInfo(-1, e.toString()), null);
			return;
		}
		new AsyncHttpClient().post(UPLOAD_HOST, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				done(statusCode, body, null);
			}

			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				done(statusCode == 0 ? -1 : statusCode, body, String.valueOf(error));
			}

			private void done(int statusCode, byte[] body, String error) {
				JSONObject json = null;
				try {
					json = new JSONObject(new String(body, "UTF-8"));
				} catch (Exception e) {
					// no JSON answer
				}
				String name = json == null ? key : json.optString("key", key);
				handler.complete(name, new ResponseInfo(statusCode, error), json);
			}
		});
	}
}
