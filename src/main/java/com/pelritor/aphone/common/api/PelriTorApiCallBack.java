package com.pelritor.aphone.common.api;

/**
 * What a CMS request reports back. Only {@link #onSuccess} must be written; the others do
 * nothing by default.
 */
public abstract class PelriTorApiCallBack {

	/**
	 * The request started.
	 */
	public void onStart() {
	}

	/**
	 * The request ended, after success or failure.
	 */
	public void onFinish() {
	}

	/**
	 * The server answered with code "0"; data is the answer's "data" as Gson read it.
	 */
	public abstract void onSuccess(Object data);

	/**
	 * The request failed. statusCode is the HTTP status, or 200 with the server's error message
	 * in content when the server refused it. Return true when handled here; false (the
	 * default) lets the caller show its usual error message.
	 */
	public boolean onFailure(int statusCode, Throwable error, String content) {
		// Returning true suppresses the caller's usual message. BISupport.endVideo does this, so a
		// failed report is only logged.
		return false;
	}
}
