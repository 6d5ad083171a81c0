/*
 * Response result holding a list of recommended Cover items in items. Its toString labels that
 * list "data=", not "items=".
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

public class ClubRecommendCovers extends ResponseResult {

	private static final long serialVersionUID = 1L;
	public List<Cover> items;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ClubRecommendCovers [").append((items != null ? "data=" + items : "")).append("]");
		return builder.toString();
	}

}
