/*
 * Holds four strings for a group notification, namely notify name, time, group name and a type
 * label, each with a plain getter and setter.
 */
package com.alrerex.mobile.dataprovider.entity;

public class GroupNotify {
	private String GroupNotifyName;//群名字
	private String GroupNotifyTime;//时间
	private String GroupName;//群名字
	private String GroupType;//标签

	public String getGroupType() {
		return GroupType;
	}

	public void setGroupType(String groupType) {
		// Field and parameter differ only in the case of the first letter, so this assignment
		// writes the field.
		GroupType = groupType;
	}

	
	public String getGroupNotifyName() {
		return GroupNotifyName;
	}

	public void setGroupNotifyName(String groupNotifyName) {
		GroupNotifyName = groupNotifyName;
	}

	public String getGroupNotifyTime() {
		return GroupNotifyTime;
	}

	public void setGroupNotifyTime(String groupNotifyTime) {
		GroupNotifyTime = groupNotifyTime;
	}

	public String getGroupName() {
		return GroupName;
	}

	public void setGroupName(String groupName) {
		GroupName = groupName;
	}
}
