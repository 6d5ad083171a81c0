/*
 * Push result that adds a current session key to the fields inherited from PushResult.
 */
package com.alrerex.mobile.entity;

/**
 * 1P推送结果，result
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
