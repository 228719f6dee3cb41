package com.pelritor.aphone.common.api.cms.bean;

/**
 * A page of items as sent in the data of a CMS answer: {"info":[…]}. Subclasses fix the item
 * type so Gson can read the array.
 */
public class CMSResponsePageData<T> {

	/**
	 * Null when the answer has no info field.
	 */
	private T[] info;

	public T[] getInfo() {
		return info;
	}

	public void setInfo(T[] info) {
		this.info = info;
	}
}
