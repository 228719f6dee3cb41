/*
 * One playable stream entry. EpisodeDetail.getStream matches its type against values such as the
 * TYPE_ constants, and the DRM_ constants name the drm values.
 */
package com.pelritor.aphone.common.api.cms.bean;

public class Stream {
	
	public static final String TYPE_CH = "ch";
	public static final String TYPE_CS = "cs";
	public static final String TYPE_EH = "eh";
	public static final String TYPE_ES = "es";
	public static final String DRM_EXPRESS_PLAY = "expressplay";
	public static final String DRM_NONE = "none";
	
	
	public String type;
	public String drm;
	public String token;
	public String video;
	
}
