/*
 * Extends PushResult with one session key string, set and read through plain accessors.
 */
package com.alrerex.mobile.dataprovider.entity;

/**
 * 一点登陆的推送数据类
 */
public class OnePointPushResult extends PushResult {
	private String currentSessionKey;

	public String getCurrentSessionKey() {
		return currentSessionKey;
	}

	public void setCurrentSessionKey(String currentSessionKey) {
		this.currentSessionKey = currentSessionKey;
	}

}
