package com.pelritor.aphone.common.api.cms.bean;

import android.content.Context;
import android.text.TextUtils;

import com.ralnozo.aphone.R;

import java.io.Serializable;

/**
 * A member as the server sends it on login, register and profile updates, and as
 * UserDataConfig keeps it.
 */
public class UserInfo implements Serializable {

	/**
	 * serialVersionUID is fixed, so a UserInfo serialized earlier still reads back after
	 * compatible field changes. Changing it makes every older serialized copy unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** memberType of an ordinary member. */
	public static final int MEMBER_TYPE_NORMAL = 0;
	/** memberType of a paying (VIP) member. */
	public static final int MEMBER_TYPE_VIP = 1;

	/** gender of a girl; any other value is a boy. */
	public static final int GENDER_FEMALE = 0;
	/** gender of a boy. */
	public static final int GENDER_MALE = 1;

	public String memberId;
	private String userName;
	private String email;
	private String birthday;
	private String difficulty;
	private String memberLevel;
	/** {@link #MEMBER_TYPE_NORMAL} or {@link #MEMBER_TYPE_VIP}. */
	public int memberType;
	/** {@link #GENDER_FEMALE} or {@link #GENDER_MALE}. */
	public int gender;
	private String experience;
	private String validDate;
	private String token;
	/** Avatar URL as the older API names it. */
	private String memberImg;
	/** Avatar URL as the newer API names it. */
	public String memberImage;
	private int age;
	private String uid;
	private String from;
	public String nickname;
	public String phone;
	/** Account kind of the newer API; 1 is an account without its own password. */
	public int userType;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	public int getMemberType() {
		return memberType;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The avatar URL, whichever of the two names the server used.
	 */
	public String getMemberImg() {
		if (TextUtils.isEmpty(memberImg)) {
			return memberImage;
		}
		return memberImg;
	}

	/**
	 * Sets the avatar URL under both names.
	 */
	public void setMemberImg(String memberImg) {
		// Both names are written so that getMemberImg and code reading the public memberImage
		// field see the same URL.
		this.memberImg = memberImg;
		this.memberImage = memberImg;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * True for a paying member (memberType {@link #MEMBER_TYPE_VIP}).
	 */
	public boolean isVIP() {
		// Any memberType other than 1, including unknown values, counts as an ordinary member.
		return memberType == MEMBER_TYPE_VIP;
	}

	/**
	 * "VIP member" or "member", from the app's strings.
	 */
	public String getMemberTypeDisplayString(Context context) {
		// The context must not be null. It is used only to look up the string.
		return context.getString(isVIP() ? R.string.vip_member : R.string.member);
	}

	/**
	 * "女" for {@link #GENDER_FEMALE}, "男" otherwise; the same words as the profile's gender
	 * picker.
	 */
	public String getMemberGenderDisplayString() {
		// An int field starts at 0, so a UserInfo whose gender was never set shows "女". Every
		// value other than 0 shows "男".
		return gender == GENDER_FEMALE ? "女" : "男";
	}
}
