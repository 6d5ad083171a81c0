/*
 * Response result carrying one club as data. Its toString prints "ClubDetailVO []" when data is
 * null.
 */
package com.alrerex.mobile.dataprovider.entity;

public class ClubDetailVO extends ResponseResult {

	public static final long serialVersionUID = 1L;
	public ClubItem data;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClubDetailVO [").append((data != null ? "data=" + data : "")).append("]");
		return builder.toString();
	}

}
