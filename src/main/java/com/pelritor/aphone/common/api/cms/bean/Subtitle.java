/*
 * One subtitle entry; EpisodeDetail.getSubtitle matches its code, for example CODE_ENG.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class Subtitle {
	public static final String CODE_ENG = "eng";
	public static final String CODE_CHS = "chs";
	
	public String code;
	public String name;
	public String url;

}
