/*
 * Public-field message record; the TYPE_ constants name the two values the type field is compared
 * against.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class MessageInfo {
	public static final String TYPE_CLASS = "class";
	public static final String TYPE_PERSONAL = "personal";
	public String teacher_name;
	public String message;
	public String created_at;
	public String time;
	public String type;
	public long id;
}
