/*
 * Response result holding an ArrayList of club notice items. Each item has an id, a Long activity
 * id, body text, time, type, club id, small cover, name and closed flag. The toString methods
 * print only non-null fields.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.ArrayList;

public class ClubNoticeListVO extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public ArrayList<ClubNoticeItem> data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClubNoticeListVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

	/**
	 * ClubNoticeItem is non-static, so an instance can only be created through an enclosing
	 * ClubNoticeListVO instance.
	 */
	public class ClubNoticeItem {
		public String id;
		public Long activityId;
		public String body;
		public String updateTime;
		public String type;
		public String clubId;
		public String coverSmall;
		public String name;
		public String isClosed;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// isClosed is printed last without a comma, so only name "A" gives "ClubNoticeItem
			// [name=A, ]".
			builder.append("ClubNoticeItem [").append((id != null ? "id=" + id + ", " : ""))
					.append((activityId != null ? "activityId=" + activityId + ", " : ""))
					.append((body != null ? "body=" + body + ", " : ""))
					.append((updateTime != null ? "updateTime=" + updateTime + ", " : ""))
					.append((type != null ? "type=" + type + ", " : ""))
					.append((clubId != null ? "clubId=" + clubId + ", " : ""))
					.append((coverSmall != null ? "coverSmall=" + coverSmall + ", " : ""))
					.append((name != null ? "name=" + name + ", " : "")).append((isClosed != null ? "isClosed=" + isClosed : ""))
					.append("]");
			return builder.toString();
		}

	}

}
