// Stand-in for the Qiniu upload SDK (com.qiniu.android): the HTTP outcome of an upload.
package com.qiniu.android.http;

public final class ResponseInfo {
	/** The HTTP status, or -1 when no answer came. */
	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	public String toString() {
		return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
	}
}
