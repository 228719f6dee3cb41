package com.pelritor.aphone.common.api;

import android.content.Context;

import com.android.common.utils.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

/**
 * Turns the byte[] answers of android-async-http into UTF-8 strings, passed to
 * {@link #onSuccess(String)} and {@link #onFailure(int, Throwable, String)}.
 */
public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	protected final Context context;
	protected final String method;
	protected final String url;

	public BaseAsyncHttpResponseHandler(Context context, String method, String url) {
		super();
		this.context = context;
		this.method = method;
		this.url = url;
	}

	public Context getContext() {
		return context;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// A null body stays null rather than becoming an empty string.
		onSuccess(toString(responseBody));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// Logged here for every failure, before any subclass sees it.
		LogUtils.e("failure " + statusCode + " " + method + " " + url + ": " + error);
		onFailure(statusCode, error, toString(responseBody));
	}

	/**
	 * The body of a successful answer.
	 */
	public void onSuccess(String content) {
	}

	/**
	 * A failed request: statusCode is the HTTP status (0 when no answer came), content the body
	 * if any.
	 */
	public void onFailure(int statusCode, Throwable error, String content) {
	}

	/**
	 * The body is read as UTF-8 whatever charset the answer declares.
	 */
	private static String toString(byte[] body) {
		if (body == null) {
			return null;
		}
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this platform-default fallback is not reached in
			// practice.
			return new String(body);
		}
	}
}
