/*
 * Serializable series record with private string fields behind getters and setters, and two
 * constructors. The setters store values as given, with no checks or conversion.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class Series implements Serializable {

    private String driverType;

	private String seriesId;
	private String coverImg;//图片URL
	private String status;//状态
	private String titleCn;//中文标题
	private String titleEn;
	private String introduce;
	public String getDriverType() {
		return driverType;
	}
	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}
	
	public String getTitleEn() {
		return titleEn;
	}
	public void setTitleEn(String titleEn) {
		this.titleEn = titleEn;
	}
	public String getIntroduce() {
		return introduce;
	}
	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}
	/**
	 * The no-argument constructor lets reflection-based tools such as Gson create an instance and
	 * then fill its fields.
	 */
	public Series() {
		
	}
	/**
	 * Sets only seriesId, and every other field stays null; for example, new Series("7") has a
	 * null titleCn and coverImg.
	 */
	public Series(String seriesId) {
		super();
		this.seriesId = seriesId;
	}
	public String getCoverImg() {
		return coverImg;
	}
	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTitleCn() {
		return titleCn;
	}
	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}
	
}
