package com.alrerex.mobile.dataprovider.entity;

import java.util.Map;

/**
 * Push "NetworkStatus": ns maps a friend's user id to the network the friend is on now.
 */
public class NetworkSattusPushResult extends PushResult {

	private static final long serialVersionUID = 1L;

	private Map<String, String> ns;

	public Map<String, String> getNs() {
		return ns;
	}
}
