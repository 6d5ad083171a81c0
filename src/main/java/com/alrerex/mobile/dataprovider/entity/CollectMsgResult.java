/*
 * Response result listing pairs that link a local message id to a collect id, each pair held as
 * two strings.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.ArrayList;
import java.util.List;

public class CollectMsgResult extends ResponseResult {

	private static final long serialVersionUID = 1L;
	/**
	 * items starts as an empty ArrayList, so getItems returns an empty list, not null, until
	 * setItems replaces it.
	 */
	private List<MsgIdItem> items = new ArrayList<CollectMsgResult.MsgIdItem>();

	public List<MsgIdItem> getItems() {
		return items;
	}

	public void setItems(List<MsgIdItem> items) {
		this.items = items;
	}

	public static class MsgIdItem {
		private String localid;
		private String collectid;

		public String getLocalid() {
			return localid;
		}

		public void setLocalid(String localid) {
			this.localid = localid;
		}

		public String getCollectid() {
			return collectid;
		}

		public void setCollectid(String collectid) {
			this.collectid = collectid;
		}

	}

}
