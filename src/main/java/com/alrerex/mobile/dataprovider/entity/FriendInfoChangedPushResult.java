/*
 * Push payload for a friend-info change, holding a user id and an isNotify flag stored as a
 * string, both behind plain accessors.
 */
package com.alrerex.mobile.dataprovider.entity;

public class FriendInfoChangedPushResult extends PushResult {

	private static final long serialVersionUID = 1L;

	private String isNotify;
	private String userid;

	public String getIsNotify() {
		return isNotify;
	}

	public void setIsNotify(String isNotify) {
		this.isNotify = isNotify;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
