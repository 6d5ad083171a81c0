/*
 * Response result holding a list of album comment items as public fields. Both toString methods
 * print only non-null fields, for logging.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class AlbumCommentsListVO extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public List<AlbumCommentItem> data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// A null data prints "AlbumCommentsListVO []". Otherwise the list's own toString calls
		// AlbumCommentItem.toString for each entry.
		builder.append("AlbumCommentsListVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

	public static class AlbumCommentItem {
		public String id;
		public String activityId;
		public String commentId;
		public String comment;
		public String authorId;
		public String authorJID;
		public String updateTime;
		public String isDeleted;
		public String level;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Each non-null field adds "name=value, ". level is always printed, even as
			// "level=null", and it closes the list, so no trailing comma remains. For example,
			// only id "7" gives "AlbumCommentItem [id=7, level=null]".
			builder.append("AlbumCommentItem [").append((id != null ? "id=" + id + ", " : ""))
					.append((activityId != null ? "activityId=" + activityId + ", " : ""))
					.append((commentId != null ? "commentId=" + commentId + ", " : ""))
					.append((comment != null ? "comment=" + comment + ", " : ""))
					.append((authorId != null ? "authorId=" + authorId + ", " : ""))
					.append((authorJID != null ? "authorJID=" + authorJID + ", " : ""))
					.append((updateTime != null ? "updateTime=" + updateTime + ", " : ""))
					.append((isDeleted != null ? "isDeleted=" + isDeleted + ", " : "")).append("level=").append(level)
					.append("]");
			return builder.toString();
		}
	}

}
