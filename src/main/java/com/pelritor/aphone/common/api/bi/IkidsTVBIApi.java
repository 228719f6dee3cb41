package com.pelritor.aphone.common.api.bi;

import android.app.Activity;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.cms.IkidsTVCMSApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage reports (BI). Answers come as the raw JSON text of their data.
 */
public class IkidsTVBIApi {

	private IkidsTVBIApi() {
	}

	/**
	 * The monthly learning reports of a member: a JSON array of LearningReport.
	 */
	public static void learningReport(final Activity context, String memberId,
			final PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/bi/learning_reports";
		IkidsTVCMSApi.httpRequest(context, "get", url, params, new PelriTorApiCallBack() {

			@Override
			public void onSuccess(Object data) {
				// The data is handed on as JSON text rather than Gson's maps and lists, so the
				// caller parses it into its own types.
				callBack.onSuccess(new Gson().toJson(data));
			}

			@Override
			public boolean onFailure(int statusCode, Throwable error, String content) {
				// The caller's answer decides whether the usual error message shows.
				return callBack.onFailure(statusCode, error, content);
			}
		}, false);
	}
}
