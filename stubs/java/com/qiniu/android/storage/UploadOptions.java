// Stand-in for the Qiniu upload SDK (com.qiniu.android): the options of one upload (only the
// MIME type is used; progress and cancel handlers are not supported).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
	final String mimeType;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			Object progressHandler, Object cancellationSignal) {
		this.mimeType = mimeType;
	}
}
