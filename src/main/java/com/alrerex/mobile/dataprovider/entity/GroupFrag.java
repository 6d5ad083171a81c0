/*
 * Plain holder of display strings for a group: an image, name, member text and update time for the
 * main entry, plus a second set for the bottom area with image, name, friend text and creation
 * time. Every field is a String set and read through its own accessor, with no checks or
 * conversions.
 */
package com.alrerex.mobile.dataprovider.entity;

public class GroupFrag {
	/**
	 * 群头像
	 */
	private String GroupImage;

	/**
	 * 群名称
	 */
	private String GroupName;

	/**
	 * 群成员
	 */
	private String Groupmember;

	/**
	 * 更新时间
	 */
	private String GroupupdateTime;
	/**
	 * 群头像（底部）
	 */
	private String GroupEndImage;

	/**
	 * 群名称（底部）
	 */
	private String GroupEndName;

	/**
	 * 群好友（底部）
	 */
	private String GroupEndfriend;

	/**
	 * 创建时间（底部）
	 */
	private String GroupEndfound;

	public String getGroupImage() {
		return GroupImage;
	}

	public void setGroupImage(String groupImage) {
		// The parameter name differs from the field only in case, so the assignment needs no this
		// prefix; renaming either side to match would turn it into a self-assignment.
		GroupImage = groupImage;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}

	public String getGroupmember() {
		return Groupmember;
	}

	public void setGroupmember(String groupmember) {
		Groupmember = groupmember;
	}

	public String getGroupupdateTime() {
		return GroupupdateTime;
	}

	public void setGroupupdateTime(String groupupdateTime) {
		GroupupdateTime = groupupdateTime;
	}

	public String getGroupEndImage() {
		return GroupEndImage;
	}

	public void setGroupEndImage(String groupEndImage) {
		GroupEndImage = groupEndImage;
	}

	public String getGroupEndName() {
		return GroupEndName;
	}

	public void setGroupEndName(String groupEndName) {
		GroupEndName = groupEndName;
	}

	public String getGroupEndfriend() {
		return GroupEndfriend;
	}

	public void setGroupEndfriend(String groupEndfriend) {
		GroupEndfriend = groupEndfriend;
	}

	public String getGroupEndfound() {
		return GroupEndfound;
	}

	public void setGroupEndfound(String groupEndfound) {
		GroupEndfound = groupEndfound;
	}

}
