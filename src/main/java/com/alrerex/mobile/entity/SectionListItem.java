/*
 * Pairs a friend with the section label it is grouped under in a list.
 */
package com.alrerex.mobile.entity;

public class SectionListItem {

	public FriendResultVO.FriendVO item;

	public String section;

	public SectionListItem(FriendResultVO.FriendVO user, String section2) {
		item = user;
		section = section2;
	}
}
