/*
 * Serializable episode summary: three private strings behind accessors, plus two public boolean
 * flags with no accessors. The flags read false until something sets them, and the setters store
 * values without checking them.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class Episode implements Serializable{
	private String episodeId;
	private String coverImg;
	private String titleCn;
	
	public boolean hasQuiz;
	public boolean isPay;
	
	public String getCoverImg() {
		return coverImg;
	}
	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
	public String getTitleCn() {
		return titleCn;
	}
	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	
	
}
