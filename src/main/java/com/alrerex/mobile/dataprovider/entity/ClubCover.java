package com.alrerex.mobile.dataprovider.entity;

/**
 * A cover to choose for a new club: number and name come from the covers XML (name is the
 * string resource that gives realName), the three sizes from the server's recommended covers.
 */
public class ClubCover {

	private String number;
	private String name;
	private String realName;
	private String coverBig;
	private String coverMiddle;
	private String coverSmall;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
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

	public String getCoverBig() {
		return coverBig;
	}

	public void setCoverBig(String coverBig) {
		this.coverBig = coverBig;
	}

	public String getCoverMiddle() {
		return coverMiddle;
	}

	public void setCoverMiddle(String coverMiddle) {
		this.coverMiddle = coverMiddle;
	}

	public String getCoverSmall() {
		return coverSmall;
	}

	public void setCoverSmall(String coverSmall) {
		this.coverSmall = coverSmall;
	}
}
