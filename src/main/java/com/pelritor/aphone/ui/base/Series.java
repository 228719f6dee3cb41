/*
 * Serializable holder for a series id, title and share URL, passed to screen launchers such as the
 * series detail page.
 */
package com.pelritor.aphone.ui.base;

import java.io.Serializable;

/**
 * 剧详情
 */
public class Series implements Serializable{
	public String seriesId;
	public String seriesTitleCn;
	public String shareURL;
	
}
