/*
 * Response result holding a list of club activity items as public fields. Here action is an int,
 * while the praise and comment counts are strings.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubActivityListVO extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public List<ClubActivityItem> data;

	public static class ClubActivityItem {
		public Long id;
		public String clubId;
		public int action;
		public String type;
		public String body;
		public String updateTime;
		public String isNotice;
		public String is_praised;
		public String praise_count;
		public String comment_count;
		public String isDeleted;
	}
}
