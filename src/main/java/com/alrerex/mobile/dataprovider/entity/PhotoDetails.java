/*
 * Holds three strings for one photo comment, namely the author name, the comment text and its
 * time, each behind a plain getter and setter.
 */
package com.alrerex.mobile.dataprovider.entity;

public class PhotoDetails {

	/**
	 * 作者名字
	 */
	private String PhotoCommentName;

	/**
	 * 作者评论内容
	 */
	private String PhotoCommentContent;

	/**
	 * 作者评论时间
	 */
	private String PhotoCommentTime;

	public String getPhotoCommentName() {
		return PhotoCommentName;
	}

	public void setPhotoCommentName(String photoCommentName) {
		// Field and parameter names differ only in first-letter case, so this assignment writes
		// the field.
		PhotoCommentName = photoCommentName;
	}

	public String getPhotoCommentContent() {
		return PhotoCommentContent;
	}

	public void setPhotoCommentContent(String photoCommentContent) {
		PhotoCommentContent = photoCommentContent;
	}

	public String getPhotoCommentTime() {
		return PhotoCommentTime;
	}

	public void setPhotoCommentTime(String photoCommentTime) {
		PhotoCommentTime = photoCommentTime;
	}
}
