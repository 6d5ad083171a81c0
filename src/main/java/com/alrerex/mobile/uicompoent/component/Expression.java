package com.alrerex.mobile.uicompoent.component;

/**
 * An emoticon, the delete key of the emoticon pages, or a sticker. pic_m and pic_b name the
 * small and big drawables, name the string resource of its label (realName, as typed into the
 * text), number its code in messages, url a downloaded sticker's address.
 */
public class Expression {

	public static final int TYPE_EXPRESSION = 0;
	public static final int TYPE_STICKER = 1;
	public static final int TYPE_DELETE = 2;

	private int type;
	private String pic_m;
	private String pic_b;
	private String name;
	private String realName;
	private String number;
	private String url;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPic_m() {
		return pic_m;
	}

	public void setPic_m(String pic_m) {
		this.pic_m = pic_m;
	}

	public String getPic_b() {
		return pic_b;
	}

	public void setPic_b(String pic_b) {
		this.pic_b = pic_b;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
