/*
 * Holds the parsed answer of the feed list calls: a list of MessageVO feeds plus the viewer's
 * relation status. Each feed turns its comma-joined picture strings into URL lists on demand. A
 * forwarded feed carries a Former with the original post. CommunityContentType tags which list a
 * feed belongs to and is rebuilt from its stored ordinal. MessageVO and Former are both
 * Serializable, so a feed serializes together with its original post.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answer of the feed lists (getUserFeeds, getSomeoneFeeds, getGlobalFeeds, ...). relationStatus
 * is the viewer's relation to the user whose feeds these are ("0" none, "1" friend, "2" close
 * friend).
 */
public class CommunityMessageResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public Items items;

	/**
	 * Has no setter, so only a parser that writes fields directly fills it.
	 */
	private String relationStatus;

	public String getRelationStatus() {
		return relationStatus;
	}

	public static class Items {
		/**
		 * items.item and items.getItems() return the same list; both stay null if the answer had
		 * none, since nothing here creates them.
		 */
		public ArrayList<MessageVO> item;

		public ArrayList<MessageVO> getItems() {
			return item;
		}
	}

	/**
	 * Which list a feed is kept for; the ordinal is stored with the feed and passed in Bundles.
	 */
	public enum CommunityContentType {
		/**
		 * The ordinal is what gets stored, so reordering or inserting constants changes the
		 * meaning of values saved earlier.
		 */
		MY_HOME, VIC_COMMUNITY, ELITE;

		/**
		 * Overloads the built-in valueOf(String) and indexes values() directly: valueOf(1) gives
		 * VIC_COMMUNITY, while any ordinal outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		 */
		public static CommunityContentType valueOf(int ordinal) {
			return values()[ordinal];
		}
	}

	/**
	 * The original post of a forwarded feed.
	 */
	public static class Former implements Serializable {

		private static final long serialVersionUID = 1L;

		private String formeruserid;
		private String formerfeedid;
		private String formernickname;
		private String formercontent;
		private String formerlocation;
		private String formerpublictime;

		/**
		 * formeruserid and formerfeedid have setters but no getters, so nothing in this class
		 * reads them back.
		 */
		public void setFormeruserid(String formeruserid) {
			this.formeruserid = formeruserid;
		}

		public void setFormerfeedid(String formerfeedid) {
			this.formerfeedid = formerfeedid;
		}

		public String getFormernickname() {
			return formernickname;
		}

		public void setFormernickname(String formernickname) {
			this.formernickname = formernickname;
		}

		public String getFormercontent() {
			return formercontent;
		}

		public void setFormercontent(String formercontent) {
			this.formercontent = formercontent;
		}

		public String getFormerlocation() {
			return formerlocation;
		}

		public void setFormerlocation(String formerlocation) {
			this.formerlocation = formerlocation;
		}

		public String getFormerpublictime() {
			return formerpublictime;
		}

		public void setFormerpublictime(String formerpublictime) {
			this.formerpublictime = formerpublictime;
		}
	}

	/**
	 * One feed. picture, smallpicture and tinypicture are comma-separated URL lists of the same
	 * pictures in three sizes; type is the community id; timeline is in seconds.
	 */
	public static class MessageVO implements Serializable {

		/**
		 * Kept at 1 so a serialized feed still reads back after compatible field changes; changing
		 * it makes earlier serialized feeds fail to deserialize.
		 */
		private static final long serialVersionUID = 1L;

		private String feedId;
		private String userId;
		private String nickName;
		private String avatar;
		private String avatarMiddle;
		private String avatarSmall;
		private String type;
		private String content;
		private String location;
		private String timeline;
		private String picture;
		private String smallpicture;
		private String tinypicture;
		/**
		 * Counts and flags arrive as strings; callers parse them, and nothing here checks that
		 * they are numeric.
		 */
		private String commentCount;
		private String likeCount;
		private String isLike;
		private String elite;
		private String transmit;
		/**
		 * Former must stay Serializable; otherwise serializing a forwarded feed would throw
		 * NotSerializableException.
		 */
		private Former former;

		/**
		 * Null or empty input gives a new, modifiable ArrayList. Otherwise the result is a
		 * fixed-size Arrays.asList view, so add or remove on it throws
		 * UnsupportedOperationException. String.split drops trailing empty parts: "a.jpg,b.jpg,"
		 * gives [a.jpg, b.jpg].
		 */
		private static List<String> split(String paths) {
			if (TextUtils.isEmpty(paths)) {
				return new ArrayList<String>();
			}
			return Arrays.asList(paths.split(","));
		}

		/**
		 * Each call splits afresh, so the three path getters return new lists. Index i in each
		 * refers to the same picture only if the three strings list their URLs in the same order.
		 */
		public List<String> getPicturePath() {
			return split(picture);
		}

		public List<String> getSmallPicturePath() {
			return split(smallpicture);
		}

		public List<String> getTinyPicturePath() {
			return split(tinypicture);
		}

		public String getFeedId() {
			return feedId;
		}

		public void setFeedId(String feedId) {
			this.feedId = feedId;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getAvatarMiddle() {
			return avatarMiddle;
		}

		public void setAvatarMiddle(String avatarMiddle) {
			this.avatarMiddle = avatarMiddle;
		}

		public String getAvatarSmall() {
			return avatarSmall;
		}

		public void setAvatarSmall(String avatarSmall) {
			this.avatarSmall = avatarSmall;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getTimeline() {
			return timeline;
		}

		public void setTimeline(String timeline) {
			this.timeline = timeline;
		}

		public String getPicture() {
			return picture;
		}

		public void setPicture(String picture) {
			this.picture = picture;
		}

		public String getSmallpicture() {
			return smallpicture;
		}

		public void setSmallpicture(String smallpicture) {
			this.smallpicture = smallpicture;
		}

		public String getTinypicture() {
			return tinypicture;
		}

		public void setTinypicture(String tinypicture) {
			this.tinypicture = tinypicture;
		}

		public String getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(String commentCount) {
			this.commentCount = commentCount;
		}

		public String getLikeCount() {
			return likeCount;
		}

		public void setLikeCount(String likeCount) {
			this.likeCount = likeCount;
		}

		public String getIsLike() {
			return isLike;
		}

		public void setIsLike(String isLike) {
			this.isLike = isLike;
		}

		/**
		 * elite has a getter but no setter, so only direct field parsing fills it.
		 */
		public String getElite() {
			return elite;
		}

		public String getTransmit() {
			return transmit;
		}

		public void setTransmit(String transmit) {
			this.transmit = transmit;
		}

		public Former getFormer() {
			return former;
		}

		public void setFormer(Former former) {
			this.former = former;
		}
	}
}
