/*
 * Carries the signed-in user's profile and session fields returned by the account calls. Besides
 * the inherited status, it holds the session key, the SIP domain, three avatar sizes and a nested
 * SinaInfo. All fields are exposed through getters only, so a parser that sets fields directly
 * fills it.
 */
package com.alrerex.mobile.dataprovider.entity;

/**
 * Answer of login, loginByEmail, verifyUserPIN, registerUserInfo and updateUserInfo: the signed-in
 * user and the session. setpassword is 1 when the account has a password.
 */
public class UserInfoVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String sessionKey;
	private String mobilephone;
	private String nickname;
	private String password;
	private String sipDomain;
	private String sex;
	private String email;
	private String district;
	private String vicid;
	private String birthdayStr;
	private String signature;
	private String avatar;
	private String avatarMiddle;
	private String avatarSmall;
	private String privateboxpw;
	/**
	 * An int rather than a string, so an answer that omits it leaves the default 0, never the 1
	 * that marks a password.
	 */
	private int setpassword;
	/**
	 * Null when the answer has no Sina object. Even when present, SinaInfo has no fields, so any
	 * data inside it is dropped on parsing.
	 */
	private SinaInfo sinaInfo;

	public String getUserid() {
		return userid;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getSipDomain() {
		return sipDomain;
	}

	public String getSex() {
		return sex;
	}

	public String getEmail() {
		return email;
	}

	public String getDistrict() {
		return district;
	}

	public String getVicid() {
		return vicid;
	}

	public String getBirthdayStr() {
		return birthdayStr;
	}

	public String getSignature() {
		return signature;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarMiddle() {
		return avatarMiddle;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public String getPrivateboxpw() {
		return privateboxpw;
	}

	public int getSetpassword() {
		return setpassword;
	}

	public SinaInfo getSinaInfo() {
		return sinaInfo;
	}

	/**
	 * The user's Sina Weibo link; the app keeps none of it yet.
	 */
	public static class SinaInfo {
	}
}
