// Stand-in for the Intertrust Wasabi DRM SDK (no registry serves it): the SDK's checked error.
package com.intertrust.wasabi;

public class ErrorCodeException extends Exception {

	private final int errorCode;

	public ErrorCodeException(int errorCode, String message) {
		super(message + " (" + errorCode + ")");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
