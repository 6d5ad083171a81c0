/*
 * Response result holding a list of club album items, plus a standalone holder of three image url
 * sizes. The toString methods print only non-null fields, and a null data prints "ClubAlbumListVO
 * []".
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubAlbumListVO extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public List<ClubAlbumItem> data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClubAlbumListVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

	/**
	 * ClubAlbumItem is a flat record of public strings. Its id is a String here, whereas
	 * ClubMypostItem uses Long.
	 */
	public static class ClubAlbumItem {
		public String id;
		public String clubId;
		public String action;
		public String type;
		public String body;
		public String updateTime;
		public String isNotice;
		public String isDeleted;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// The printed label is "ClubActivityItem", so log lines from this type read under that
			// name. Fields print as id, clubId, action, type, isNotice, isDeleted, updateTime,
			// then body with no comma. For example, only id "3" gives "ClubActivityItem [id=3, ]".
			builder.append("ClubActivityItem [").append((id != null ? "id=" + id + ", " : ""))
					.append((clubId != null ? "clubId=" + clubId + ", " : ""))
					.append((action != null ? "action=" + action + ", " : ""))
					.append((type != null ? "type=" + type + ", " : ""))
					.append((isNotice != null ? "isNotice=" + isNotice + ", " : ""))
					.append((isDeleted != null ? "isDeleted=" + isDeleted + ", " : ""))
					.append((updateTime != null ? "updateTime=" + updateTime + ", " : ""))
					.append((body != null ? "body=" + body : "")).append("]");
			return builder.toString();
		}

	}

	public static class ImageUrl {
		public String imageBig;
		public String imageMiddle;
		public String imageSmall;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			// Null sizes are skipped, so only imageSmall "s.jpg" prints "ImageUrl
			// [imageSmall=s.jpg]".
			builder.append("ImageUrl [").append((imageBig != null ? "imageBig=" + imageBig + ", " : ""))
					.append((imageMiddle != null ? "imageMiddle=" + imageMiddle + ", " : ""))
					.append((imageSmall != null ? "imageSmall=" + imageSmall : "")).append("]");
			return builder.toString();
		}

	}

}
