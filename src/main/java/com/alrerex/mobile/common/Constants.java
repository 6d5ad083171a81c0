package com.alrerex.mobile.common;

/**
 * Values sent to the server and kept in the user's settings.
 */
public class Constants {

	/** The "sex" value of a male user, as UserInfoUtil.MALE. */
	public static final String SEX_MALE = "1";

	/** The "sex" value of a female user, as UserInfoUtil.FEMALE. */
	public static final String SEX_FEMALE = "2";
}
