/*
 * Serializable record of one browse-history entry: private string fields behind plain getters and
 * setters, plus a public flag that has no accessor. The accessors only store and return values and
 * convert nothing, so recordTime, playTime and status stay raw strings.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class BrowseHistory implements Serializable{

	private String coverImg;
	private String seasonName;
	private String memberId;
	private String episodeId;
	private String recordTime;
	private String playTime;
	private String status;
	private String episodeName;
	private String episodeintroduce;
	/**
	 * Has the same name as the hisId parameter that deleteBrowseHistory sends.
	 */
	private String hisId;
	
	/**
	 * Public and without an accessor, so it is read and written directly; it is false until set.
	 */
	public boolean hasQuiz;
	
	public String getCoverImg() {
		return coverImg;
	}
	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
	public String getMemberId() {
		return memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getEpisodeId() {
		return episodeId;
	}
	public void setEpisodeId(String episodeId) {
		this.episodeId = episodeId;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getEpisodeName() {
		return episodeName;
	}
	public void setEpisodeName(String episodeName) {
		this.episodeName = episodeName;
	}
	public String getEpisodeintroduce() {
		return episodeintroduce;
	}
	public void setEpisodeintroduce(String episodeintroduce) {
		this.episodeintroduce = episodeintroduce;
	}
	public String getHisId() {
		return hisId;
	}
	public void setHisId(String hisId) {
		this.hisId = hisId;
	}
	public String getSeasonName() {
		return seasonName;
	}
	public void setSeasonName(String seasonName) {
		this.seasonName = seasonName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
