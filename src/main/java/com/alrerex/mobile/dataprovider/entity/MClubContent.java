/*
 * Generic message envelope with header, action, type, club id and activity id, plus a body of any
 * type T.
 */
package com.alrerex.mobile.dataprovider.entity;

public class MClubContent<T> {
	
	public String header;
	public String action;
	public String type;
	
	public String clubId;
	
	public Long activityId;
	
	public T body;
	
	@Override
	public String toString() {
		// Null fields are left out, and a null body leaves the text ending in ", ]"; e.g. only
		// header "h" set gives MClubContent [header=h, ].
		StringBuilder builder = new StringBuilder();
		builder.append("MClubContent [");
		if (header != null) {
			builder.append("header=").append(header).append(", ");
		}
		if (action != null) {
			builder.append("action=").append(action).append(", ");
		}
		if (type != null) {
			builder.append("type=").append(type).append(", ");
		}
		if (clubId != null) {
			builder.append("clubId=").append(clubId).append(", ");
		}
		if (activityId != null) {
			builder.append("activityId=").append(activityId).append(", ");
		}
		if (body != null) {
			builder.append("body=").append(body);
		}
		builder.append("]");
		return builder.toString();
	}
	
}
