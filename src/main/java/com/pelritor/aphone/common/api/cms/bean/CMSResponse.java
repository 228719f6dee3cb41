package com.pelritor.aphone.common.api.cms.bean;

/**
 * The envelope of every CMS answer: {"code":"0","data":…,"error":"…"}. Code "0" means success;
 * otherwise error holds the message.
 */
public class CMSResponse {

	private String code;
	/**
	 * Object because the shape of data differs from request to request. Gson reads it into maps,
	 * lists, strings or doubles.
	 */
	private Object data;
	private String error;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
