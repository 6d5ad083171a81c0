/*
 * Response result carrying one album detail item. The item holds an id, string fields and a list
 * of users who praised it. The toString methods print only non-null fields, and a null data prints
 * "AlbumDetailVO []".
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class AlbumDetailVO extends ResponseResult {
	private static final long serialVersionUID = 1L;
	public AlbumDetailItem data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AlbumDetailVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

	/**
	 * AlbumDetailItem is non-static, so an instance can only be created through an enclosing
	 * AlbumDetailVO instance.
	 */
	public class AlbumDetailItem {
		public Long id;
		public String clubId;
		public String body;
		public String action;
		public String type;
		public String createTime;
		public String updateTime;
		public String isNotice;
		public String isDeleted;
		public String authorId;
		public String authorJid;
		public String commentCount;
		public String isPraised;
		/**
		 * Users who praised the album, each printed through PraisedUser.toString.
		 */
		public List<PraisedUser> praisedUsers;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// isNotice is never printed. Each non-null field ends with ", " except praisedUsers.
			// If praisedUsers is null, the text keeps that trailing comma: only id 5 gives
			// "AlbumDetailItem [id=5, ]".
			builder.append("AlbumDetailItem [").append((id != null ? "id=" + id + ", " : ""))
					.append((clubId != null ? "clubId=" + clubId + ", " : ""))
					.append((body != null ? "body=" + body + ", " : ""))
					.append((action != null ? "action=" + action + ", " : ""))
					.append((type != null ? "type=" + type + ", " : ""))
					.append((createTime != null ? "createTime=" + createTime + ", " : ""))
					.append((updateTime != null ? "updateTime=" + updateTime + ", " : ""))
					.append((isDeleted != null ? "isDeleted=" + isDeleted + ", " : ""))
					.append((authorId != null ? "authorId=" + authorId + ", " : ""))
					.append((authorJid != null ? "authorJid=" + authorJid + ", " : ""))
					.append((commentCount != null ? "commentCount=" + commentCount + ", " : ""))
					.append((isPraised != null ? "isPraised=" + isPraised + ", " : ""))
					.append((praisedUsers != null ? "praisedUsers=" + praisedUsers : "")).append("]");
			return builder.toString();
		}

	}

	/**
	 * PraisedUser is static nested, unlike AlbumDetailItem, so it can be created on its own.
	 */
	public static class PraisedUser {
		public String userid;
		public String avatarSmall;
		public String createTime;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Null fields are skipped. createTime is last and has no comma, so only userid "u1"
			// prints "PraisedUser [userid=u1, ]".
			builder.append("PraisedUser [").append((userid != null ? "userid=" + userid + ", " : ""))
					.append((avatarSmall != null ? "avatarSmall=" + avatarSmall + ", " : ""))
					.append((createTime != null ? "createTime=" + createTime : "")).append("]");
			return builder.toString();
		}

	}
}
