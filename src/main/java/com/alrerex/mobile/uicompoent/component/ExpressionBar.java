package com.alrerex.mobile.uicompoent.component;

/**
 * A tab of the emoticon bar: a set of emoticons or stickers read from the raw XML fileName, or
 * the tab that adds sets. icon names its drawable.
 */
public class ExpressionBar {

	public static final int TYPE_EXPRESSION = 0;
	public static final int TYPE_STICKER = 1;
	public static final int TYPE_ADD = 2;

	private int type;
	private String icon;
	private String fileName;
	private boolean local;
	private boolean free;
	private boolean download;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public boolean isFree() {
		return free;
	}

	public void setFree(boolean free) {
		this.free = free;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
