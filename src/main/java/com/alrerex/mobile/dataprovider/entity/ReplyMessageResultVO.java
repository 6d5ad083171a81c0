/*
 * Holds one page of replies returned with a server response: the inherited response result plus a
 * query time, a liked flag and a total record count, beside a nested list of reply entries. Items
 * wraps the list, and ReplyMessageVO carries the fields of a single reply such as who replied, the
 * text, the time and the feed and reply ids.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.ArrayList;

public class ReplyMessageResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	/**
	 * Items is an inner, non-static class, so any Items built in code needs an enclosing
	 * ReplyMessageResultVO instance.
	 */
	public Items items;

	private String queryTime; // 查询时间

	/**
	 * Kept as an int rather than a boolean, so the reading code decides which values mean liked.
	 */
	private int isLiked; // 是否已点赞

	private int total; // 总记录数

	public String getQueryTime() {
		return queryTime;
	}

	public void setQueryTime(String queryTime) {
		this.queryTime = queryTime;
	}

	public int getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(int isLiked) {
		this.isLiked = isLiked;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public class Items {
		/**
		 * The field is named item while its accessors use the name items (getItems and setItems).
		 */
		public ArrayList<ReplyMessageVO> item;

		public ArrayList<ReplyMessageVO> getItems() {
			return item;
		}

		public void setItems(ArrayList<ReplyMessageVO> items) {
			this.item = items;
		}
	}

	public static class ReplyMessageVO {
		private String avatar; // 回复者头像地址
		/**
		 * avatarSmall has a getter but no setter, so outside this class it can only be filled by
		 * writing the private field directly, such as through reflection.
		 */
		private String avatarSmall;
		private String feedId; // 消息Id
		private String feedReplyId; // 评论回复Id
		private String nickName; // 回复人昵称
		private String replyComment; // 回复内容
		private String replyTime; // 回复时间
		private int replyType; // 回复类型
		private String replyUserId; // 回复人userId

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatarSmall() {
			return avatarSmall;
		}

		public String getFeedReplyId() {
			return feedReplyId;
		}

		public void setFeedReplyId(String feedReplyId) {
			this.feedReplyId = feedReplyId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getReplyComment() {
			return replyComment;
		}

		public void setReplyComment(String replyComment) {
			this.replyComment = replyComment;
		}

		public String getReplyTime() {
			return replyTime;
		}

		public void setReplyTime(String replyTime) {
			this.replyTime = replyTime;
		}

		public int getReplyType() {
			return replyType;
		}

		public void setReplyType(int replyType) {
			this.replyType = replyType;
		}

		public String getReplyUserId() {
			return replyUserId;
		}

		public void setReplyUserId(String replyUserId) {
			this.replyUserId = replyUserId;
		}

		public String getFeedId() {
			return feedId;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}
	}

}
