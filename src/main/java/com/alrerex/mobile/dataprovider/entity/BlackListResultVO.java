/*
 * Holds two kinds of data. The response side holds the list of blacklist rows returned as data.
 * The nested push type holds one ban change between userId and frdId, with banStatus and opTime.
 * Every push field is a plain string with a getter and setter and no parsing.
 */
package com.alrerex.mobile.dataprovider.entity;

import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;

import java.util.List;

public class BlackListResultVO extends ResponseResult {
	private static final long serialVersionUID = 12L;
	private List<BlackListModel> data;

	public List<BlackListModel> getData() {
		return data;
	}

	public void setData(List<BlackListModel> data) {
		this.data = data;
	}

	/**
	 * BlackListPushResult is static nested and extends PushResult, not this response class, so it
	 * is filled independently of the outer list.
	 */
	public static class BlackListPushResult extends PushResult {

		private static final long serialVersionUID = 1L;
		private String userId;
		private String frdId;
		private String banStatus;
		private String opTime;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getFrdId() {
			return frdId;
		}

		public void setFrdId(String frdId) {
			this.frdId = frdId;
		}

		public String getBanStatus() {
			return banStatus;
		}

		public void setBanStatus(String banStatus) {
			this.banStatus = banStatus;
		}

		public String getOpTime() {
			return opTime;
		}

		public void setOpTime(String opTime) {
			this.opTime = opTime;
		}

	}

}
