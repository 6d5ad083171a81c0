/*
 * Wraps the shared-friend list under the key data. Each RecommendFrdVO gives an id, nick name and
 * small avatar, all read-only and filled by direct field parsing.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

/**
 * Answer of /rest/2.3/friend/cofriend/list: the friends one shares with another user.
 */
public class RecommendFrdResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private List<RecommendFrdVO> data;

	public List<RecommendFrdVO> getData() {
		return data;
	}

	public static class RecommendFrdVO {
		private String userId;
		private String nickName;
		private String avatarSmall;

		public String getUserId() {
			return userId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getAvatarSmall() {
			return avatarSmall;
		}
	}
}
