/*
 * Read-only holder of a friend's id, names, phone and decoded head icon. With no setters or
 * constructor arguments, its private fields stay null unless set reflectively.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.graphics.Bitmap;

/**
 * A friend as the new-chat list shows it.
 */
public class Friend {

	private String userid;
	private String nickname;
	private String remarksname;
	private String mobilephone;
	private Bitmap headiconbitmap;

	public String getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemarksname() {
		return remarksname;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public Bitmap getHeadiconbitmap() {
		return headiconbitmap;
	}
}
