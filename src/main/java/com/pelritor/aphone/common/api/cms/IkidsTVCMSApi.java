/*
 * Builds the request parameters for each media, member, story and show-video endpoint and sends
 * them all through the one shared httpRequest helper. Each public method fills a map, usually with
 * deviceType "3". It then wraps the map in RequestParams and chooses get, post or delete, and
 * whether a progress dialog shows. httpRequest makes a new AsyncHttpClient and a handler that
 * parses the body into CMSResponse. When the code is "0", the handler passes only the data to the
 * callback. Otherwise the callback may claim the error; if it does not, a toast or an ErrorCode
 * message is shown.
 */
package com.pelritor.aphone.common.api.cms;

import android.app.Activity;
import android.content.Context;

import com.android.common.utils.LogUtils;
import com.google.gson.Gson;
import com.pelritor.aphone.common.api.BaseAsyncHttpResponseHandler;
import com.pelritor.aphone.common.api.ErrorCode;
import com.pelritor.aphone.common.api.PelriTorApiCallBack;
import com.pelritor.aphone.common.api.bi.BISupport;
import com.pelritor.aphone.common.api.cms.bean.CMSResponse;
import com.pelritor.aphone.common.utils.DialogUtil;
import com.pelritor.aphone.common.utils.SysToast;
import com.pelritor.aphone.common.utils.UserDataConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class IkidsTVCMSApi {

	/**
	 * Private constructor: every member is static, so the class is used only through its static
	 * calls.
	 */
	private IkidsTVCMSApi() {
	}

	/**
	 * Asks for page 1 with a page size of 100, with no dialog; this method never asks for any
	 * later page.
	 */
	public static void poster(final Activity context,
			PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("currpage", "1");
		map.put("pagesize", "100");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/posters";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Same paging as poster (page 1, page size 100), sent by GET with no dialog.
	 */
	public static void series(final Activity context,
			PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("currpage", "1");
		map.put("pagesize", "100");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/series";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Adds seriesId to the poster-style paging; seriesId is put in as given, with no null-to-empty
	 * substitution.
	 */
	public static void seasons(final Activity context,
			PelriTorApiCallBack callBack, String seriesId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seriesId", seriesId);
		map.put("deviceType", "3");
		map.put("currpage", "1");
		map.put("pagesize", "100");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/seasons";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * No paging here. Version 1.0 is always sent, and level (the user's difficulty) is added only
	 * when UserDataConfig reports a logged-in user, so requests from guests leave it out.
	 */
	public static void episodes(final Activity context,
			PelriTorApiCallBack callBack, String seasonId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seasonId", seasonId);
		map.put("deviceType", "3");
		map.put("version", "1.0");
		if (UserDataConfig.isLogin()) {
			map.put("level", UserDataConfig.getUser().getDifficulty());
		}
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/episodes";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Same level rule as episodes: the difficulty is sent only for a logged-in user, and version
	 * 1.0 is always included.
	 */
	public static void episodeDetail(final Activity context,
			PelriTorApiCallBack callBack, String episodeId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("episodeId", episodeId);
		map.put("version", "1.0");
		if (UserDataConfig.isLogin()) {
			map.put("level", UserDataConfig.getUser().getDifficulty());
		}
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/episodes/detail";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Unlike the listing calls, this one passes showDialog as true, so the request dialog stays up
	 * from onStart until onFinish.
	 */
	public static void quizzes(final Activity context,
			PelriTorApiCallBack callBack, String episodeId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("episodeId", episodeId);
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/quizzes";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * Sends only deviceType, and shows the dialog for the whole request.
	 */
	public static void levelTestQuizzes(final Activity context,
			PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/quizzes/level_test";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * The caller's map is POSTed as it is, with no deviceType added here, so the caller decides
	 * every field that is sent.
	 */
	public static void quizBI(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/quizzes/bi";
		httpRequest(context, "post", url, params, callBack, false);
	}

	/**
	 * Asks for page 1 with 30 entries for memberId, with the same login-only level field as
	 * episodes.
	 */
	public static void browseHistories(final Activity context,
			PelriTorApiCallBack callBack, String memberId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("currpage", "1");
		map.put("pagesize", "30");
		map.put("deviceType", "3");
		map.put("memberId", memberId);
		map.put("version", "1.0");
		if (UserDataConfig.isLogin()) {
			map.put("level", UserDataConfig.getUser().getDifficulty());
		}
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/browse_histories";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Uses the delete branch of httpRequest; hisId travels as a request parameter and the dialog
	 * is shown.
	 */
	public static void deleteBrowseHistory(final Activity context,
			PelriTorApiCallBack callBack, String hisId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("hisId", hisId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/browse_histories/hisId";
		httpRequest(context, "delete", url, params, callBack, true);
	}

	/**
	 * Sends the caller's map by GET, without adding deviceType and without a dialog.
	 */
	public static void insertBrowserHistory(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/media/browse_histories/update_history";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Sends a map built by the caller, by GET, with the dialog shown.
	 */
	public static void messages(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/teaching_system/messages";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * POSTs the credentials to the https URL together with the device id from BISupport; the
	 * caller decides whether the dialog shows.
	 */
	public static void login(final Activity activity,
			PelriTorApiCallBack callBack, String username, String password,
			boolean isShowDialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		map.put("deviceType", "3");
		map.put("device_id", BISupport.getDeviceId(activity));
		RequestParams params = new RequestParams(map);
		String url = "https://api.media.example/api/v1/member_info/login";
		httpRequest(activity, "post", url, params, callBack, isShowDialog);
	}

	/**
	 * Like login, but adds email and always shows the dialog.
	 */
	public static void register(final Activity context,
			PelriTorApiCallBack callBack, String username, String password,
			String email) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("device_id", BISupport.getDeviceId(context));
		map.put("username", username);
		map.put("password", password);
		map.put("email", email);
		RequestParams params = new RequestParams(map);
		String url = "https://api.media.example/api/v1/member_info/register";
		httpRequest(context, "post", url, params, callBack, true);
	}

	/**
	 * Sends only the email and deviceType by GET, with a dialog.
	 */
	public static void findPwd(final Activity context,
			PelriTorApiCallBack callBack, String email) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("deviceType", "3");
		map.put("email", email);
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/member_info/find_pwd";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * POSTs the caller's map to the https endpoint with a dialog; this method adds no fields.
	 */
	public static void updatePwd(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "https://api.media.example/api/v1/member_info/update_pwd";
		httpRequest(context, "post", url, params, callBack, true);
	}

	/**
	 * Sends the caller's map by GET, with the dialog shown.
	 */
	public static void updateMember(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/member_info/update_member?";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * Builds RequestParams directly instead of from a map, so the file can be attached with the
	 * image/jpg content type.
	 */
	public static void updateAvatar(final Activity context,
			PelriTorApiCallBack callBack, String memberId, File image) {
		RequestParams params = new RequestParams();
		// If attaching the file throws, the error is only logged. The request still POSTs memberId
		// and deviceType, without an image.
		try {
			params.put("image", image, "image/jpg");
		} catch (Exception e) {
			LogUtils.e(e.toString(), e);
		}
		params.put("memberId", memberId);
		params.put("deviceType", "3");
		String url = "http://api.media.example/api/v1/member_info/update_avatar";
		httpRequest(context, "post", url, params, callBack, true);
	}

	/**
	 * Sends the account source and account id to the passport host over https by GET.
	 */
	public static void thirdLogin(final Activity context,
			PelriTorApiCallBack callBack, String accountSource,
			String accountId, boolean showDialog) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountSource", accountSource);
		map.put("accountId", accountId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "https://www.passport.example/passport/mobimember/ThirdLogin.do";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * The story calls go to a separate host on port 8088 and send only the caller's map.
	 */
	public static void getListStory(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://cms.stories.example:8088/disney/web/mobistorytelling/getListStory.do";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * Same host as getListStory; shows the dialog while the request runs.
	 */
	public static void deleteStory(final Activity context,
			PelriTorApiCallBack callBack, Map<String, String> map) {
		RequestParams params = new RequestParams(map);
		String url = "http://cms.stories.example:8088/disney/web/mobistorytelling/deleteStory.do";
		httpRequest(context, "get", url, params, callBack, true);
	}

	/**
	 * Takes ready-made RequestParams, which may carry files, and POSTs them without a dialog.
	 */
	public static void insertStory(final Activity context,
			PelriTorApiCallBack callBack, RequestParams params) {
		String url = "http://cms.stories.example:8088/disney/web/mobistorytelling/insertStory.do";
		httpRequest(context, "post", url, params, callBack, false);
	}

	/**
	 * Accepts a plain Context rather than an Activity, with the callback last. A null memberId is
	 * sent as an empty string, while token is put in as given.
	 */
	public static void uploadToken(final Context context, String memberId,
			String token, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("token", token);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/member_info/upload_token";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * showVideoId is a long and is turned into its decimal string; for example, 42 becomes "42".
	 */
	public static void share(final Context context, String memberId,
			long showVideoId, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("showVideoId", String.valueOf(showVideoId));
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/share";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * Cursor-style paging: nextId and perPage are sent as strings, so nextId 0 and perPage 20
	 * become "0" and "20".
	 */
	public static void favoriteList(final Context context, String memberId,
			long nextId, int perPage, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("nextId", String.valueOf(nextId));
		map.put("perPage", String.valueOf(perPage));
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/favorites";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * Same nextId/perPage paging as favoriteList, sent to the messages endpoint.
	 */
	public static void myMessage(final Context context, String memberId,
			long nextId, int perPage, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("nextId", String.valueOf(nextId));
		map.put("perPage", String.valueOf(perPage));
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/messages";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * POSTs only memberId and deviceType, with the caller's dialog choice.
	 */
	public static void readMessage(final Context context, String memberId,
			boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/read_messages";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/** Sends only the fields that are not null. */
	public static void updateMemberInfo(final Context context, String memberId,
			String birthday, String nickname, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		// memberId falls back to an empty string when null; the other values go in unchanged.
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("birthday", birthday);
		map.put("nickname", nickname);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/member_info/update_member_info";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/**
	 * POSTs phone, vc, password and userType over https; only memberId gets the null-to-empty
	 * fallback.
	 */
	public static void bindPhone(final Context context, String memberId,
			String phone, String vc, String password, String userType,
			boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("phone", phone);
		map.put("vc", vc);
		map.put("password", password);
		map.put("userType", userType);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "https://api.media.example/api/v1/member_info/bind_phone";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/**
	 * Combines one video id with nextId/perPage paging, and converts each number with
	 * String.valueOf.
	 */
	public static void getComments(final Context context, String memberId,
			long showVideoId, long nextId, int perPage, boolean showDialog,
			PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("showVideoId", String.valueOf(showVideoId));
		map.put("nextId", String.valueOf(nextId));
		map.put("perPage", String.valueOf(perPage));
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/comments";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * content, atMemberId and imageUrl are put in as given, whether or not they are null.
	 */
	public static void comment(final Context context, String memberId,
			long showVideoId, String content, String atMemberId, String imageUrl,
			boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("showVideoId", String.valueOf(showVideoId));
		map.put("content", content);
		map.put("atMemberId", atMemberId);
		map.put("imageUrl", imageUrl);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/comment";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/**
	 * GETs the token endpoint for memberId, with the caller's dialog choice.
	 */
	public static void getQiniuToken(final Context context, String memberId,
			boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/member_info/qiniu_token";
		httpRequest(context, "get", url, params, callBack, showDialog);
	}

	/**
	 * Never shows a dialog; here showVideoId is a String, while share takes a long.
	 */
	public static void getShowVideoDetail(final Context context, String memberId,
			String showVideoId, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("showVideoId", showVideoId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/detail";
		httpRequest(context, "get", url, params, callBack, false);
	}

	/**
	 * POSTs one showVideoId; cancelFavorite takes several ids at once.
	 */
	public static void favorite(final Context context, String memberId,
			String showVideoId, boolean showDialog, PelriTorApiCallBack callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("showVideoId", showVideoId);
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/favorite";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/** favoriteIds are sent as one comma separated value. */
	public static void cancelFavorite(final Context context, String memberId,
			long[] favoriteIds, boolean showDialog, PelriTorApiCallBack callBack) {
		// Puts commas only between entries: {5, 9, 12} gives "5,9,12", one id 12 gives "12", and
		// an empty array gives an empty string. A null array throws before any request is made.
		StringBuilder ids = new StringBuilder();
		for (long id : favoriteIds) {
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("memberId", memberId == null ? "" : memberId);
		map.put("favoriteIds", ids.toString());
		map.put("deviceType", "3");
		RequestParams params = new RequestParams(map);
		String url = "http://api.media.example/api/v1/show_videos/cancel_favorite";
		httpRequest(context, "post", url, params, callBack, showDialog);
	}

	/**
	 * method must be exactly "get", "post" or "delete" in lower case. Any other value sends
	 * nothing, so no handler callback ever runs.
	 */
	public static void httpRequest(final Context context, final String method,
			String url, RequestParams params, final PelriTorApiCallBack callBack,
			final boolean showDialog) {
		// params may hold passwords, so they are kept out of the log
		LogUtils.e("url:" + url + ",method:" + method);
		// A new client is made for each call, so no client settings are shared between requests.
		AsyncHttpClient client = new AsyncHttpClient();
		// The handler passes context, method and url to its base class and closes over callBack
		// and showDialog, which is why those parameters are final.
		AsyncHttpResponseHandler responseHandler = new BaseAsyncHttpResponseHandler(
				context, method, url) {

			@Override
			public void onStart() {
				super.onStart();
				// callBack.onStart runs before the dialog appears. callBack may be null anywhere
				// in this handler, and each use checks for it.
				if (callBack != null) {
					callBack.onStart();
				}
				if (showDialog) {
					DialogUtil.showRequestDialog(context, "");
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is dismissed before callBack.onFinish runs.
				if (showDialog) {
					DialogUtil.dismissRequestDialog();
				}
				if (callBack != null) {
					callBack.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				try {
					// The callback claims the error by returning true. If it returns false or is
					// null, ErrorCode shows the message for statusCode; any exception from this
					// step is only logged.
					if (callBack == null || !callBack.onFailure(statusCode, error, content)) {
						ErrorCode.showErrorMsg(statusCode, context);
					}
				} catch (Exception e) {
					LogUtils.e(e.toString(), e);
				}
			}

			@Override
			public void onSuccess(String content) {
				try {
					// A new Gson is made for each response. The body must map onto CMSResponse,
					// and its code is compared as the string "0".
					Gson g = new Gson();
					CMSResponse res = g.fromJson(content, CMSResponse.class);
					// Code "0" means success, and only the data part reaches the callback; any
					// other code, for example "1", takes the else branch.
					if ("0".equals(res.getCode())) {
						if (callBack != null) {
							callBack.onSuccess(res.getData());
						}
					} else {
						// Server-reported errors arrive as status 200 with a null Throwable and
						// the error text; the catch below passes 200 with the exception instead,
						// so the Throwable tells the two apart.
						if (callBack == null || 
								!callBack.onFailure(200, null, res.getError())) {
							SysToast.show(context, res.getError());
						}
					}
				} catch (Exception e) {
					// Any exception thrown while parsing or inside callBack.onSuccess ends up
					// here. It is sent to onFailure with status 200 and the raw body, so that path
					// chooses between the callback and the ErrorCode message.
					LogUtils.e(e.toString(), e);
					onFailure(200, e, content);
				}
			}
		};

		// The string match is case sensitive; the get and delete calls pass null as their headers.
		if ("get".equals(method)) {
			client.get(context, url, null, params, responseHandler);
		} else if ("post".equals(method)) {
			client.post(context, url, params, responseHandler);
		} else if ("delete".equals(method)) {
			client.delete(context, url, null, params, responseHandler);
		}

	}
}
