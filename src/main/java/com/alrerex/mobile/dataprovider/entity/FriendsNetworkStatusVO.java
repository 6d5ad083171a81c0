package com.alrerex.mobile.dataprovider.entity;

import java.util.Map;

/**
 * Answer of getFriendsNetworkStatus: ns maps a friend's user id to the network the friend is on.
 */
public class FriendsNetworkStatusVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private Map<String, String> ns;

	public Map<String, String> getNs() {
		return ns;
	}
}
