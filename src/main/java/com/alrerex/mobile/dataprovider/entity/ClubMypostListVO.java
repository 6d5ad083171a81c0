/*
 * Response result holding a list of the user's club post items, plus a standalone holder of three
 * image url sizes. The toString methods print only non-null fields, and a null data prints
 * "ClubMypostListVO []".
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubMypostListVO extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public List<ClubMypostItem> data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClubMypostListVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

	/**
	 * The item id is a Long here, while ClubAlbumItem uses a String id for otherwise matching
	 * fields.
	 */
	public static class ClubMypostItem {
		public Long id;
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
			// Fields print as id, clubId, action, type, isNotice, isDeleted, updateTime, then body
			// with no comma. For example, id 9 and body "hi" give "ClubMypostItem [id=9,
			// body=hi]".
			builder.append("ClubMypostItem [").append((id != null ? "id=" + id + ", " : ""))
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

	/**
	 * This ImageUrl is a separate type from ClubAlbumListVO.ImageUrl, though its fields match, so
	 * references must name the right outer class.
	 */
	public static class ImageUrl {
		public String imageBig;
		public String imageMiddle;
		public String imageSmall;

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ImageUrl [").append((imageBig != null ? "imageBig=" + imageBig + ", " : ""))
					.append((imageMiddle != null ? "imageMiddle=" + imageMiddle + ", " : ""))
					.append((imageSmall != null ? "imageSmall=" + imageSmall : "")).append("]");
			return builder.toString();
		}

	}

}
