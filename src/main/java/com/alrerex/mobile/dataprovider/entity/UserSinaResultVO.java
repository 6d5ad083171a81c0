package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

/**
 * Answer of synUserSinaWeiboInfo: the Sina Weibo friends who use the app, and the sync time
 * (seconds).
 */
public class UserSinaResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private int total;
	private String synTime;
	private Items items;

	public int getTotal() {
		return total;
	}

	public String getSynTime() {
		return synTime;
	}

	public Items getItems() {
		return items;
	}

	public static class Items {
		private List<FriendResultVO.FriendVO> item;

		public List<FriendResultVO.FriendVO> getItem() {
			return item;
		}
	}

	/**
	 * A Sina Weibo token: user id, access token and its expiry in seconds. Also the answer of
	 * getUserSinaWeiboInfo.
	 */
	public static class SinaAccessTokenVO extends ResponseResult {

		private static final long serialVersionUID = 1L;

		private String uid;
		private String accessToken;
		private String expire;

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public String getExpire() {
			return expire;
		}

		public void setExpire(String expire) {
			this.expire = expire;
		}
	}
}
