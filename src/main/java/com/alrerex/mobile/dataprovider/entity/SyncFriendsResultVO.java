package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

/**
 * Answer of getFrdUpdatedStatus: the ids of the friends changed since the last sync and the
 * sync mark to send next time.
 */
public class SyncFriendsResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String last_sn_str;
	private List<String> frd_ids;

	public String getLast_sn_str() {
		return last_sn_str;
	}

	public List<String> getFrd_ids() {
		return frd_ids;
	}
}
