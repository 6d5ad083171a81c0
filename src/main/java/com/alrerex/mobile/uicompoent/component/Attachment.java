package com.alrerex.mobile.uicompoent.component;

/**
 * An entry of the attachment bar: its label, its icon's drawable name and what it does. The
 * types are the values of the attachmentType array; a type equals the AttachmentResult type it
 * produces.
 */
public class Attachment {

	public static final int TYPE_PIC = 2;
	public static final int TYPE_TAKEPHOTO = 3;
	public static final int TYPE_LOCATION = 4;
	public static final int TYPE_RECORD = 6;
	public static final int TYPE_AT = 7;
	public static final int TYPE_TOP = 8;

	private String name;
	private String picName;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
