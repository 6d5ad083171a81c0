package com.alrerex.mobile.dataprovider.entity;

/**
 * Answer of searchUserByMobilephone: the user found.
 */
public class FriendSeachResult extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public String userid;
	public String nickname;
	public String avatar;
	public String relationStatus;
}
