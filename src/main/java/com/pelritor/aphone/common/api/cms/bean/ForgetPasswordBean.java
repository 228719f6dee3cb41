/*
 * Serializable holder of four string fields with plain getters and setters. Nothing is validated
 * or converted, so null and empty values pass through unchanged.
 */
package com.pelritor.aphone.common.api.cms.bean;

import java.io.Serializable;

public class ForgetPasswordBean implements Serializable{

	private String email;
	private String findPwdRandom;
	private String findPwdCurrTime;
	/**
	 * Has the same name as the deviceType parameter that the API class adds to most requests.
	 */
	private String deviceType;
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFindPwdCurrTime() {
		return findPwdCurrTime;
	}
	public void setFindPwdCurrTime(String findPwdCurrTime) {
		this.findPwdCurrTime = findPwdCurrTime;
	}
	public String getFindPwdRandom() {
		return findPwdRandom;
	}
	public void setFindPwdRandom(String findPwdRandom) {
		this.findPwdRandom = findPwdRandom;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
}
