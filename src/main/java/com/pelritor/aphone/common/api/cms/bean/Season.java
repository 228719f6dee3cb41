/*
 * Serializable season record of nine private strings with plain getters and setters. Nothing is
 * parsed, so order and season numbers stay text. As strings, "10" sorts before "9", so convert
 * them before comparing as numbers.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class Season implements Serializable {

	private String seasonId;
	private String type;
	private String seriesId;
	private String coverImg;//图片URL
	private String titleEn;//英文标题
	private String titleCn;//中文标题
	private String nOrder;//季次序号
	private String introduce;//简介
	private String nSeason;//第几季
	
	/**
	 * The accessor names keep the field's lowercase n after get and set, as in getnOrder and
	 * getnSeason.
	 */
	public String getnOrder() {
		return nOrder;
	}
	public void setnOrder(String nOrder) {
		this.nOrder = nOrder;
	}
	public String getCoverImg() {
		return coverImg;
	}
	public void setCoverImg(String coverImg) {
		this.coverImg = coverImg;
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
	public String getTitleCn() {
		return titleCn;
	}
	public void setTitleCn(String titleCn) {
		this.titleCn = titleCn;
	}
	public String getSeasonId() {
		return seasonId;
	}
	public void setSeasonId(String seasonId) {
		this.seasonId = seasonId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getnSeason() {
		return nSeason;
	}
	public void setnSeason(String nSeason) {
		this.nSeason = nSeason;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	
}
